/*
 * Loads the stored climb history XML from the app's files directory and shows it as a list, with a
 * climb count and the best time. onCreate starts a task that shows a non-cancelable progress
 * dialog. In the background, the task parses every Climb element into a five-key map, tracks the
 * fastest climb and builds the adapter. onPostExecute then dismisses the dialog and sets the
 * count, adapter and best time on the views.
 */
package com.galviza.inclineappforandroid;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InclineHistory extends ActionBarActivity {
	
	static final String file_path = "/data/data/com.galviza.inclineappforandroid/files/Incline_App_History.xml";
    
    static final String climb_time = "time";
    static final String climb_date = "date";
    static final String climb = "Climb";
    static final String start_time = "start_time";
    static final String end_time = "end_time";
    
    LazyAdapter adapter;
    ListView list;
    ProgressDialog pDialog;
    
    TextView total;
    
    /**
     * Number of Climb elements found; it stays 0 when the file has none, so the label reads
     * "Climbs: 0  ".
     */
    int total_climbs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incline_history);
		
		total = (TextView) findViewById(R.id.total_climbs_textView);
		AppRater.app_launched(this);
		
		new updateHistory().execute();
	}

	// A read still running when the screen closes would leave its progress dialog open
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pDialog.dismiss();
	}
	 
	private class updateHistory extends AsyncTask<Void, Void, Void>{

		// Best time so far, set on the best time view once the list is loaded
		String best_climb;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(InclineHistory.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected Void doInBackground (Void... arg){
			ArrayList<HashMap<String,String>> climb_array = new ArrayList<HashMap<String,String>>();
			
			String pattern = "HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			
			XMLParser parser = new XMLParser();
			
			TextView best_climb_time_textView = (TextView) findViewById(R.id.text_view_best_climb_time);
			// The best time view's current text is the starting value to beat. It must read as
			// HH:mm:ss, or every comparison below fails to parse.
			best_climb = best_climb_time_textView.getText().toString();
			
			String xml = parser.getXmlFromFilePath(getFilesDir().getPath()+"/Incline_App_History.xml");
			Document doc = parser.getDomElement(xml); // getting DOM element
			NodeList nl = doc.getElementsByTagName(climb);
			// looping through all Climb nodes <Climb>
			for (int i = 0; i < nl.getLength(); i++) {
			    // creating new HashMap
			    HashMap<String, String> map = new HashMap<String, String>();
			    Element e = (Element) nl.item(i);
			    // adding each child node to HashMap key => value
			    map.put(climb, parser.getValue(e, climb));
			    map.put(climb_date, parser.getValue(e, climb_date));
			    map.put(climb_time, parser.getValue(e, climb_time));
			    map.put(start_time, parser.getValue(e, start_time));
			    map.put(end_time, parser.getValue(e, end_time));
				climb_array.add(map);
				
				// SimpleDateFormat.parse ignores text after the time, so a best value already
				// rewritten as "00:41:03 on <date>" still parses. Example: starting from 00:45:10,
				// a climb of 00:41:03 compares as -1 (earlier) and becomes the new best. An equal
				// time compares as 0 and does not replace it.
				try {
					// Pulling out best climb time for user
					Date best_time = sdf.parse(best_climb);
		        	
		        	Date this_climb_time = sdf.parse(parser.getValue(e, climb_time));
		        	
		        	if (this_climb_time.compareTo(best_time) == -1){
		        		best_climb = parser.getValue(e, climb_time) + " on " + parser.getValue(e, climb_date);
		        	}

				} catch (ParseException e1) {
					// An unparsable time only skips the comparison for this climb; the climb
					// itself is already in the list.
					e1.printStackTrace();
				}
			}
			
		    //  Getting adapter by passing the xml data ArrayList
		    list=(ListView)findViewById(R.id.history_list);
		    adapter=new LazyAdapter(InclineHistory.this, climb_array);
		    
		    total_climbs = nl.getLength();

			
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Dismiss the progress dialog
	        if (pDialog.isShowing())
	            pDialog.dismiss();
	        
	        total.setText("Climbs: " + total_climbs + "  ");
	        // Views are only touched here, on the UI thread
	        list.setAdapter(adapter);
	        ((TextView) findViewById(R.id.text_view_best_climb_time)).setText(best_climb);
	    }
	}
	
	
}
