/*
 * Holds one alarm's time, active weekdays, sound, name and last-done date, and converts it to and
 * from a JSONObject. toJson and fromJson must keep the same keys, because AlarmList stores alarms
 * with one and reads them back with the other. compareTo orders alarms for sorting.
 */
package calendar.view;

import org.json.JSONException;
import org.json.JSONObject;

import enums.AlarmTypeIds;

public final class Alarm implements Comparable{

	public String soundUri;
	public int lastDoneYear;
	public int lastDoneMonth;
	public int lastDoneDay;
	public int hour;
	public int minute;
	public int id;
	public boolean postponeable;
	public boolean enabled;
	public String name;
	public int dayType;
	/**
	 * Seven on/off flags, stored under the keys day1 to day7.
	 */
	public final boolean[] days;
	
	/**
	 * New alarms start with every day on, dayType 1, postponing allowed and id -1, so
	 * AlarmList.addAlarm gives them the next id.
	 */
	public Alarm() {
		soundUri = "sys_ringtone";
		id = -1;
		dayType = 1;
		postponeable = true;
		name = "";
		days = new boolean[7];
		for (int i = 0; i < days.length; i++) {
			days[i] = true;
		}
	}

	public final JSONObject toJson() {
		
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", id);
			// dayType is stored as the index from AlarmTypeIds.toIndex, not as its raw value;
			// fromJson maps it back through AlarmTypeIds.typeValues(5).
			jObj.put("dayType", AlarmTypeIds.toIndex(dayType));
			jObj.put("hour", hour);
			jObj.put("minute", minute);
			jObj.put("lastDoneYear", lastDoneYear);
			jObj.put("lastDoneMonth", lastDoneMonth);
			jObj.put("lastDoneDay", lastDoneDay);
			jObj.put("soundUri", soundUri);
			jObj.put("postponeabl", postponeable);
			jObj.put("enabled", enabled);
			jObj.put("name", name);
			
			for (int i = 0; i < days.length; i++) {
				jObj.put("day" + (i + 1), days[i]);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jObj;
	}
	
	public final void fromJson(JSONObject jObj) {
		
		// A missing or mistyped key stops reading at that key. The exception is printed, and later
		// fields keep their earlier values.
		try {
			id = jObj.getInt("id");
			dayType = AlarmTypeIds.typeValues(5)[jObj.getInt("dayType")];
			hour = jObj.getInt("hour");
			minute = jObj.getInt("minute");
			lastDoneYear = jObj.getInt("lastDoneYear");
			lastDoneMonth = jObj.getInt("lastDoneMonth");
			lastDoneDay = jObj.getInt("lastDoneDay");
			soundUri = jObj.getString("soundUri");
			postponeable = jObj.getBoolean("postponeabl");
			enabled = jObj.getBoolean("enabled");
			name = jObj.getString("name");
			
			String key;
			
			for (int i = 0; i < days.length; i++) {
				key = "day" + (i + 1);
				// A missing day key leaves that day on.
				if(jObj.has(key)) {
					days[i] = jObj.getBoolean(key);
				} else {
					days[i] = true;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public final int compareTo(Object o) {
		int result;
		
		if(!(o instanceof Alarm)) {
			return -1;
		}
		
		Alarm other = (Alarm)o;
		
		// Alarms whose dayType matches 2 sort ahead of all others. Within one group they sort by
		// minutes since midnight, so 6:45 (405) against 7:30 (450) gives -45.
		if(AlarmTypeIds.matches(dayType, 2) && !AlarmTypeIds.matches(other.dayType, 2)) {
			result = -1;
		} else if(!AlarmTypeIds.matches(dayType, 2) && AlarmTypeIds.matches(other.dayType, 2)) {
			result = 1;
		} else {
			result = (hour * 60 + minute) - (other.hour * 60 + other.minute);
		}
		
		return result;
	}

}
