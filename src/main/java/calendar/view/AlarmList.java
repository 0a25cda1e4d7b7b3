/*
 * Keeps every alarm in one shared list, stored in AppSetManager's SharedPreferences as JSON that
 * holds the id counter idseq and the array list. load builds the list on its first call and
 * returns the same object after that. reload refreshes that object in place, and save writes it
 * back. Every add goes through addAlarm, which numbers alarms that have no id yet.
 */
package calendar.view;

import android.content.SharedPreferences;

import java.util.ArrayList;

import app.appset.AppSetManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmList extends ArrayList<Alarm> {
	
	public static AlarmList instance = null;
	public int idSequence;
	
	public static AlarmList load() {
		
		// Only the first call reads storage; later calls return the cached list untouched.
		if(instance == null) {
			instance = new AlarmList();
			instance.idSequence = 0;
		} else {
			return instance;
		}

		instance.clear();
		
		try {
			SharedPreferences alarmPref = (SharedPreferences) AppSetManager.getInstance().first;
			String jsonStr = alarmPref.getString("AlarmClockList", "");
			JSONObject jo = new JSONObject(jsonStr);
			
			// The counter is read before the items are added, so any item still holding id -1 is
			// numbered after it.
			instance.idSequence = jo.getInt("idseq");
			
			JSONArray jsonArray = jo.getJSONArray("list");
			
			Alarm item;
			
			for(int i = 0; i < jsonArray.length(); i++) {
				jo = jsonArray.getJSONObject(i);
				
				item = new Alarm();
				
				item.fromJson(jo);
				
				instance.addAlarm(item);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return instance;
	}
	
	/**
	 * Clears the shared list and reads it again from the stored data; callers that hold the list
	 * keep seeing the same object.
	 */
	public static AlarmList reload() {
		AlarmList list = instance;
		if (list == null) {
			return load();
		}
		// Clearing the cache makes load() build a new list from storage. Its contents are then
		// copied into the old object, which becomes the cache again.
		instance = null;
		AlarmList stored = load();
		list.clear();
		list.idSequence = stored.idSequence;
		list.addAll(stored);
		instance = list;
		return list;
	}

	/**
	 * Writes the shared list under "AlarmClockList" in the form load() reads.
	 */
	public static void save() {
		// load() returns the cached list, so storage is read first only when no list exists yet.
		AlarmList list = load();
		JSONObject jo = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for (Alarm alarm : list) {
				jsonArray.put(alarm.toJson());
			}
			jo.put("idseq", list.idSequence);
			jo.put("list", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences alarmPref = (SharedPreferences) AppSetManager.getInstance().first;
		// commit() finishes writing before it returns.
		alarmPref.edit().putString("AlarmClockList", jo.toString()).commit();
	}
	
	@Override
	public final boolean add(Alarm object) { 
		return addAlarm(object);
	}
	
	public final boolean addAlarm(Alarm alarm) {
		if (alarm.id == -1) {
			// With idSequence 4, a new alarm gets id 5 and the counter becomes 5.
			idSequence++;
			alarm.id = idSequence;
		}
		
		return super.add(alarm);
	}

}
