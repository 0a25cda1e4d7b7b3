package ru.QuareRen.android.JustCalendar.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import calendar.view.EventType;
import enums.AlarmTypeIds;
import utils.CalendarUtils;

/**
 * Field order and types in writeToParcel and the Parcel constructor must match exactly, or every
 * later field is read out of step.
 */
public class DateRecord implements Parcelable {

  public int group;
  public EventType type;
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
  /** Reminder time of a note in epoch ms, 0 = none (TableNote.AlarmMs). */
  public long alarmMs = 0;
  /** When the reminder was handled, 0 = pending (TableNote.AlarmDone). */
  public long alarmDoneMs = 0;
  /** Asset path of the note's icon (TableNote.IcoName). */
  public String iconPath = "";
  /** Birth year of a birthday, -1 = unknown. */
  public int birthYear = -1;
  /** Contact id of a contact's birthday (TableBirthday.PersonRefId). */
  public int contactId = -1;
  /** Raw contact id of a birthday (TableBirthday.RawId), "-1" = entered by the user. */
  public String rawId = "-1";

  public DateRecord(
      int group,
      EventType type,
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

  public DateRecord(int group, EventType type, Calendar date) {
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
    // The type travels as its ordinal, so reordering EventType constants changes what existing
    // parcels decode to.
    this.type = EventType.values()[in.readInt()];
    this.title = in.readString();
    this.description = in.readString();
    this.colorIndex = in.readInt();
    // Only the instant in milliseconds is carried; zone and other Calendar settings come from
    // CalendarUtils.getCalendar, not from the sender.
    this.date = CalendarUtils.getCalendar(-1, false);
    this.date.setTimeInMillis(in.readLong());
    this.unit = AlarmTypeIds.typeValues(5)[in.readInt()];
    this.createdAt = in.readLong();
    this.updatedAt = in.readLong();
    this.note = in.readString();
    this.sourceId = in.readInt();
    this.comment = in.readString();
    this.alarmMs = in.readLong();
    this.alarmDoneMs = in.readLong();
    this.iconPath = in.readString();
    this.birthYear = in.readInt();
    this.contactId = in.readInt();
    this.rawId = in.readString();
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
    // unit is written as an index and mapped back through AlarmTypeIds.typeValues(5) when read.
    dest.writeInt(AlarmTypeIds.toIndex(this.unit));
    dest.writeLong(this.createdAt);
    dest.writeLong(this.updatedAt);
    dest.writeString(this.note);
    dest.writeInt(this.sourceId);
    dest.writeString(this.comment);
    dest.writeLong(this.alarmMs);
    dest.writeLong(this.alarmDoneMs);
    dest.writeString(this.iconPath);
    dest.writeInt(this.birthYear);
    dest.writeInt(this.contactId);
    dest.writeString(this.rawId);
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
