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
	
	/**
	 * Returns the shared list; only the first call reads the stored data. If parsing fails part
	 * way, the alarms read so far are kept.
	 */
	public static AlarmList load() {
		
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
	
	@Override
	public final boolean add(Alarm object) { 
		return addAlarm(object);
	}
	
	public final boolean addAlarm(Alarm alarm) {
		boolean ret;
		
		// An id of -1 marks a new alarm, which takes the next sequence id, so idSequence must be
		// loaded before alarms are added.
		if (alarm.id == -1) {
			idSequence++;
			alarm.id = idSequence;
		}
		
		ret = super.add(alarm);
		
		return ret;
	}

}
