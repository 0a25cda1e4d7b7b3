package ru.QuareRen.android.JustCalendar.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import enums.IntEnums;

import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.Miscs.RecordTypes;

/**
 * Field order and types in writeToParcel and the Parcel constructor must match exactly, or every
 * later field is read out of step.
 */
public class DateRecord implements Parcelable {

  public int group;
  public RecordTypes.RecordType type;
  public String title;
  public String description;
  public int colorIndex;
  public Calendar date;
  public int unit;

  public String note = "";
  public int sourceId = -1;
  public String comment;
  public int index = -1;
  public long createdAt = 0;
  public long updatedAt = 0;

  public DateRecord(
      int group,
      RecordTypes.RecordType type,
      String title,
      String description,
      int colorIndex,
      Calendar date,
      int unit) {
    this.group = group;
    this.type = type;
    this.title = title;
    this.description = description;
    this.colorIndex = colorIndex;
    // The caller's Calendar is kept as is, not copied, so later changes to it also change this
    // record.
    this.date = date;
    this.unit = unit;
    this.comment = "";
  }

  public DateRecord(int group, RecordTypes.RecordType type, Calendar date) {
    this.group = group;
    this.type = type;
    this.title = "";
    this.description = "";
    this.colorIndex = -1;
    // Cloned, so this record does not share the caller's Calendar.
    this.date = (Calendar) date.clone();
    this.unit = 1;
  }

  public DateRecord(Parcel in) {
    // A null parcel leaves every field at its declared default; fields with no initializer stay
    // null or 0.
    if (in == null) {
      return;
    }

    this.group = in.readInt();
    // The type travels as its ordinal, so reordering RecordType constants changes what existing
    // parcels decode to.
    this.type = RecordTypes.RecordType.values()[in.readInt()];
    this.title = in.readString();
    this.description = in.readString();
    this.colorIndex = in.readInt();
    // Only the instant in milliseconds is carried; zone and other Calendar settings come from
    // newCalendar, not from the sender.
    this.date = AppClass.calendars.newCalendar(false, -1);
    this.date.setTimeInMillis(in.readLong());
    this.unit = IntEnums.values(5)[in.readInt()];
    this.createdAt = in.readLong();
    this.updatedAt = in.readLong();
    this.note = in.readString();
    this.sourceId = in.readInt();
    this.comment = in.readString();
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // index is never written, so a record read back from a parcel has index -1.
    dest.writeInt(this.group);
    dest.writeInt(this.type.ordinal());
    dest.writeString(this.title);
    dest.writeString(this.description);
    dest.writeInt(this.colorIndex);
    dest.writeLong(this.date.getTimeInMillis());
    // unit is written as an index and mapped back through IntEnums.values(5) when read.
    dest.writeInt(IntEnums.ordinal(this.unit));
    dest.writeLong(this.createdAt);
    dest.writeLong(this.updatedAt);
    dest.writeString(this.note);
    dest.writeInt(this.sourceId);
    dest.writeString(this.comment);
  }

  public static final Creator<DateRecord> CREATOR =
      new Creator<DateRecord>() {
        @Override
        public DateRecord createFromParcel(Parcel in) {
          return new DateRecord(in);
        }

        @Override
        public DateRecord[] newArray(int size) {
          return new DateRecord[size];
        }
      };
}
