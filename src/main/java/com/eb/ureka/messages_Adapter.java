/*
 * Turns a list of string maps, one per opportunity, into list rows and sets up what a tap on each
 * row's icons does. getView reuses inflated rows through a ViewHolder kept in the view tag. It
 * picks the status, details and test icons from the row's "status", "opppayment" and "TestStatus"
 * values, then sets the logo, flag label and background. The venue, test and details listeners
 * look the row up again by position when tapped, and either show a dialog or start an activity
 * through the stored context. The adapter shares one list with ArrayAdapter, but its count and
 * item lookups read that list through messageList.
 */
package com.eb.ureka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class messages_Adapter extends ArrayAdapter<HashMap<String, String>> {

	/**
	 * The constructor replaces this with the caller's list. Counts, item lookups and every click
	 * handler read rows from it by the position given to getView.
	 */
	ArrayList<HashMap<String, String>> messageList = new ArrayList<HashMap<String, String>>();

	/**
	 * Used only below API 23, where it loads the logo from the row's "ima" value.
	 */
	ImageLoader imageLoader;
	
	@Override
	public int getCount() {
		return  messageList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids move when rows are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A new row is inflated and its children are looked up once, then the holder is stored in
		// the tag so recycled rows skip the lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list adds the returned view itself.
			convertView = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.lbl_cname = (TextView) convertView.findViewById(R.id.textView1);
			holder.lbl_oname = (TextView) convertView.findViewById(R.id.textView2);
			holder.lbl_logo = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.lbl_details = (ImageView) convertView.findViewById(R.id.jd);
			holder.lbl_status = (ImageView) convertView.findViewById(R.id.imageView3);
			holder.lbl_venue = (ImageView) convertView.findViewById(R.id.imageView4);
			holder.lbl_flagname = (TextView) convertView.findViewById(R.id.title);
			holder.lbl_hire = (TextView) convertView.findViewById(R.id.imageView2);
			holder.lbl_test = (ImageView) convertView.findViewById(R.id.imageView5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each row must hold TestStatus, opppayment, status, fname, companyname and oname, or
		// toString on the missing value throws NullPointerException.
		String Online_Status = messageList.get(position).get("TestStatus").toString();
		String op_payment = messageList.get(position).get("opppayment").toString();		
		HashMap<String, String> row = messageList.get(position);
		Log.e("Zdit", row.toString());
		String status = row.get("status").toString();
		// Only an applied row with an enabled test shows the test icon.
		holder.lbl_test.setImageDrawable(null);
		// For example, "apply" with "Allow" shows the stock and unapp icons, and "apply" with any
		// other payment shows rupee instead. "call" shows call_bt and online_test. Any other
		// status shows the approved icon, plus the test icon only when TestStatus is "Enabled".
		if (status.equals("apply")) {
			
			holder.lbl_details.setImageResource(R.drawable.stock);
			if(op_payment.equals("Allow")){
				holder.lbl_status.setImageResource(R.drawable.unapp);
			}else{
				holder.lbl_status.setImageResource(R.drawable.rupee);
			}
			
		} else if (status.equals("call")) {
			holder.lbl_status.setImageResource(R.drawable.call_bt);
			holder.lbl_details.setImageResource(R.drawable.online_test);
		} else {

			if (Online_Status.equals("Enabled")) {
				holder.lbl_status.setImageResource(R.drawable.app);
				holder.lbl_details.setImageResource(R.drawable.stock);
				holder.lbl_test.setImageResource(R.drawable.online_test);
			} else {
				holder.lbl_status.setImageResource(R.drawable.app);
				holder.lbl_details.setImageResource(R.drawable.stock);

			}
		}		
		String flagName = row.get("fname").toString();
		holder.lbl_cname.setText(row.get("companyname").toString());
		holder.lbl_oname.setText(row.get("oname").toString());
		// On API 23 and later the logo is a fixed drawable and nothing is fetched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    holder.lbl_logo.setImageResource(R.drawable.white_bg);
		} else {
		   
		    imageLoader.DisplayImage(row.get("ima"), holder.lbl_logo );
		}		
		
		// Listeners are set again on every bind so they capture this row's position and replace
		// the listener left by the view's previous row.
		holder.lbl_venue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				String type = messageList.get(position).get("opptype").toString();
				String jobfairdate = messageList.get(position).get("JobFairdate").toString();
				String location = null;
				// CET rows pair ScheduleDate and location entries by index after splitting both on
				// "~". For example, "d1~d2" with "A~B" gives "d1 - A#d2 - B". If the counts
				// differ, location stays empty.
				if (type.equals("CET"))
				{
					String schedule_date[] = messageList.get(position).get("ScheduleDate").toString().split("~");
					String location_split[] = messageList.get(position).get("location").toString().split("~");
					location = "";
					if(schedule_date.length == location_split.length)
					{
						for(int i=0;i<schedule_date.length;i++)
						{
							if (location == "")
							{
								location = schedule_date[i]+" - "+location_split[i];
							}
							else
							{
								location = location+"#"+schedule_date[i]+" - "+location_split[i];
							}
						}
					}
				}
				else 
				{
					location	= messageList.get(position).get("location").toString();
				}
				// Built for every type but shown only for rows that are not CET.
				String Final_msg = "<strong>" + location + "</strong><br><strong>"
						        + jobfairdate + "</strong>";
			
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Venue");
				// Splits the joined CET text back into one dialog list entry per date and place
				// pair.
				final String chooseItem[] = location.split("#");
				if(type.equals("CET"))
				{//shortly CET venue will be published
					// Empty ScheduleDate and location each split to one empty entry, which gives
					// the single pair " - ". That case shows the not-yet-published message instead
					// of a list.
					if (location == " - " || location == "-" || location.equals(" - "))
					{
						builder.setMessage("Shortly CET schedule would be published");
						builder.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}
					else 
					{
						builder.setItems(chooseItem, null);
						builder.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}					
				}
				else 
				{
					builder.setMessage(Html.fromHtml(Final_msg));
					builder.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		holder.lbl_test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				String Online_Status = messageList.get(position).get("TestStatus").toString();
				String opptype = messageList.get(position).get("opptype").toString();
				// A test that is enabled opens the assessment screen with the row's ID and type.
				// Otherwise the tap only redraws the status icon from opppayment: unapp for
				// "Allow", rupee for anything else.
				if (Online_Status.equals("Enabled"))
				{
					String oppid = messageList.get(position).get("ID").toString();
					Intent intent = new Intent(context, MappedAssessmentDetails.class);
					intent.putExtra("oppid", oppid);
					intent.putExtra("opportunitytype", opptype);
					context.startActivity(intent);
				}
				else
				{

					if(messageList.get(position).get("opppayment").toString().equals("Allow") && !Online_Status.equals("Enabled")){
					    holder.lbl_status.setImageResource(R.drawable.unapp);					
					}else if(!Online_Status.equals("Enabled")){ 
						holder.lbl_status.setImageResource(R.drawable.rupee);						
					}		
					
				}
			}
		});		

		holder.lbl_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oppid = messageList.get(position).get("ID").toString();
				String status = messageList.get(position).get("status").toString();
				String oppstatus = messageList.get(position).get("oppstatus").toString();
				String type = messageList.get(position).get("opptype").toString();
				
				// CET rows open Cdetails with their own type as cet_type. OPENING rows depend on
				// checkcetcount. Every other type opens Cdetails with cet_type set to "FLAG".
				if (type.equals("CET")) {
				Intent intent = new Intent(context, Cdetails.class);
				intent.putExtra("oppid", oppid);
				intent.putExtra("status", status);
				intent.putExtra("oppstatus", oppstatus);
				intent.putExtra("cet_type", type);
				context.startActivity(intent);
				}
				else if(type.equals("OPENING"))
				{
					String result_check_cet  		=  messageList.get(position).get("checkcetcount").toString();
					
					// Any count text other than "0" opens the opportunity list with only CET
					// shown. "0" shows a dialog saying no assessment is available.
					if(!result_check_cet.equals("0"))
					{
						//navigation to All opportunity  screen
						Intent intent = new Intent(context, CurrentOpportunity.class);
				        intent.putExtra("check_cet", "Yes");
				        intent.putExtra("check_open", "No");
				        context.startActivity(intent);
					}
					else 
					{
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Message");
						builder.setMessage("Currently no assessment available");		
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					}
				}
				else {
					Intent intent = new Intent(context, Cdetails.class);
					intent.putExtra("oppid", oppid);
					intent.putExtra("status", status);
					intent.putExtra("oppstatus", oppstatus);
					intent.putExtra("cet_type", "FLAG");
					context.startActivity(intent);
				}
			}
		});	
		
		

		// Each branch sets the label, the hire alpha and the background, so a recycled row does
		// not keep the look of the row it last showed.
		if (flagName.equals("Immediate Hire")) {
			holder.lbl_flagname.setText("Immediate Joining");
			// Alpha 1 shows the hire label. The other branches hide it with 0.
			holder.lbl_hire.setAlpha(1);
			convertView.setBackgroundColor(Color.parseColor("#faebd7"));

			// Blink the hire label by animating its alpha.
			Animation mAnimation = new AlphaAnimation(1, 0);
			// The fade from opaque to clear lasts 1000 ms and then reverses, so each full blink
			// takes two seconds and repeats forever.
			mAnimation.setDuration(1000);
			mAnimation.setInterpolator(new LinearInterpolator());
			mAnimation.setRepeatCount(Animation.INFINITE);
			mAnimation.setRepeatMode(Animation.REVERSE);
			holder.lbl_hire.startAnimation(mAnimation);

		} else if (flagName.equals("OnlineTestAvailable")) {
			// The fname text is wrapped in an anchor, and LinkMovementMethod below makes that
			// anchor respond to taps.
			holder.lbl_flagname.setText(Html.fromHtml("<a " + "href=\""
					+ "https://www.google.com" + "\">"
					+ row.get("fname").toString() + "</a> "));
			holder.lbl_flagname.setClickable(true);
			holder.lbl_flagname.setMovementMethod(LinkMovementMethod
					.getInstance());
			holder.lbl_hire.setAlpha(0);
			holder.lbl_flagname.setTypeface(null, Typeface.NORMAL);
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.lbl_flagname.setText(row.get("fname").toString());
			holder.lbl_hire.setAlpha(0);
			holder.lbl_flagname.setTypeface(null, Typeface.NORMAL);
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		

		return convertView;
	}

	/**
	 * The same list is handed to ArrayAdapter and stored in messageList without copying, so
	 * changes to it show after notifyDataSetChanged.
	 */
	public messages_Adapter(Context context, int layoutResourceId,ArrayList<HashMap<String, String>> page_data) {
		super(context, layoutResourceId, page_data);
		this.messageList = page_data;
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		// Each adapter creates its own ImageLoader from the given context.
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Used to inflate rows, build dialogs and start activities. AlertDialog.Builder needs an
	 * Activity context for show() to work.
	 */
	Context context;
	int layoutResourceId;

	/**
	 * Holds one row's child views so getView can rebind them without calling findViewById again.
	 */
	static class ViewHolder {
		TextView lbl_cname;
		TextView lbl_oname;
		TextView lbl_flagname;
		TextView lbl_hire;
		ImageView lbl_logo;
		ImageView lbl_details;
		ImageView lbl_status;
		ImageView lbl_venue;
		ImageView lbl_test;
	}

}
