/*
 * Binds a list of per-day forecast maps to the rows of a list widget, one row per map. getView
 * reuses a recycled row when one is passed in, or else inflates forecast_row. It then looks up the
 * row's four child views, stores them in the shared fields, and fills them from the map's
 * "forecastday", "forecast", "high_low" and "icon" entries. setWeatherIcon works on the
 * icon_forecast field that getView has just set, so it is only correct when called after that
 * lookup.
 */
package com.galviza.inclineappforandroid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ForecastAdapter extends BaseAdapter{
    /**
     * Each map holds one row's strings. The list is the caller's own object, not a copy, and
     * getCount and getView read it on every call.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all instances share the inflater from whichever constructor ran last.
     */
    private static LayoutInflater inflater = null;
    /**
     * These four fields point at the views of the row most recently bound. Each getView call
     * overwrites them, and they hold no state from one row to the next.
     */
    TextView day_textView;
    TextView forecast_textView;
    TextView hi_low_temp;
    ImageView icon_forecast;

    public ForecastAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        data = d;
        // The inflater is obtained from the Activity passed in, as a system service.
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows. A null list makes this call throw NullPointerException.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row's map. For example, getItem(3) yields Integer 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A non-null convertView is a row the list is recycling, so its old text and icon must all
        // be overwritten below. Inflating with a null parent means the row is not attached here.
        if (convertView == null)
            vi = inflater.inflate(R.layout.forecast_row, null);
        day_textView = (TextView) vi.findViewById(R.id.day_textView);
        forecast_textView = (TextView) vi.findViewById(R.id.forecast_textView);
        // This view shows the "high_low" string, despite its id.
        hi_low_temp = (TextView) vi.findViewById(R.id.hi_static_textView3);
        icon_forecast = (ImageView)vi.findViewById(R.id.icon_forecast);
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        HashMap<String, String> daylist = data.get(position);
        day_textView.setText(daylist.get("forecastday"));
        forecast_textView.setText(daylist.get("forecast"));
        hi_low_temp.setText(daylist.get("high_low"));
        // This call must come after icon_forecast is assigned above, or it would set the image on
        // the previous row's view.
        setWeatherIcon(daylist.get("icon"));
        return vi;
    }

    /**
     * Only the listed ids set an image. Any other id clears it, so that a recycled row does not
     * keep the icon of an earlier item. A missing "icon" entry is null, and a switch on a null
     * String throws NullPointerException.
     */
    private void setWeatherIcon(String icon_id) {
        // Matching is exact and case-sensitive, so "Clear" falls to default. Several ids share one
        // drawable: "nt_partlycloudy" gives few_clouds_night, while both "cloudy" and "nt_cloudy"
        // give scattered_clouds_day.
        switch (icon_id){
            case "clear": icon_forecast.setImageResource(R.drawable.clear_sky_day);
                break;
            case "nt_clear": icon_forecast.setImageResource(R.drawable.clear_sky_night);
                break;
            case "sunny": icon_forecast.setImageResource(R.drawable.clear_sky_day);
                break;
            case "nt_sunny": icon_forecast.setImageResource(R.drawable.clear_sky_night);
                break;
            case "partlysunny": icon_forecast.setImageResource(R.drawable.few_clouds_day);
                break;
            case "mostlysunny": icon_forecast.setImageResource(R.drawable.few_clouds_day);
                break;
            case "partlycloudy": icon_forecast.setImageResource(R.drawable.few_clouds_day);
                break;
            case "nt_partlycloudy": icon_forecast.setImageResource(R.drawable.few_clouds_night);
                break;
            case "nt_partlysunny": icon_forecast.setImageResource(R.drawable.few_clouds_night);
                break;
            case "nt_mostlysunny": icon_forecast.setImageResource(R.drawable.few_clouds_night);
                break;
            case "cloudy": icon_forecast.setImageResource(R.drawable.scattered_clouds_day);
                break;
            case "nt_cloudy": icon_forecast.setImageResource(R.drawable.scattered_clouds_day);
                break;
            case "mostlycloudy": icon_forecast.setImageResource(R.drawable.scattered_clouds_day);
                break;
            case "nt_mostlycloudy": icon_forecast.setImageResource(R.drawable.scattered_clouds_day);
                break;
            case "sleet": icon_forecast.setImageResource(R.drawable.shower_rain_day);
                break;
            case "nt_sleet": icon_forecast.setImageResource(R.drawable.shower_rain_day);
                break;
            case "rain": icon_forecast.setImageResource(R.drawable.shower_rain_day);
                break;
            case "nt_rain": icon_forecast.setImageResource(R.drawable.shower_rain_day);
                break;
            case "chancerain": icon_forecast.setImageResource(R.drawable.rain_day);
                break;
            case "nt_chancerain": icon_forecast.setImageResource(R.drawable.rain_night);
                break;
            case "chancesleet": icon_forecast.setImageResource(R.drawable.rain_day);
                break;
            case "nt_chancesleet": icon_forecast.setImageResource(R.drawable.rain_night);
                break;
            case "chancetstorms": icon_forecast.setImageResource(R.drawable.thunderstorms_day);
                break;
            case "tstorms": icon_forecast.setImageResource(R.drawable.thunderstorms_day);
                break;
            case "nt_chancetstorms": icon_forecast.setImageResource(R.drawable.thunderstorms_day);
                break;
            case "nt_tstorms": icon_forecast.setImageResource(R.drawable.thunderstorms_day);
                break;
            case "snow": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "flurries": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "chancesnow": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "chanceflurries": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "hazy": icon_forecast.setImageResource(R.drawable.mist_day);
                break;
            case "fog": icon_forecast.setImageResource(R.drawable.mist_day);
                break;
            case "nt_snow": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "nt_flurries": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "nt_chancesnow": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "nt_chanceflurries": icon_forecast.setImageResource(R.drawable.snow_day);
                break;
            case "nt_hazy": icon_forecast.setImageResource(R.drawable.mist_day);
                break;
            case "nt_fog": icon_forecast.setImageResource(R.drawable.mist_day);
                break;
            default: icon_forecast.setImageDrawable(null);
        }
    }
}
