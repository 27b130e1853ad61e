/*
 * Feeds a list of camera records into list rows: each row shows the camera's name, its room, a
 * connection-state label picked from its numeric status, and a snapshot decoded from stored bytes
 * or a placeholder image. Row height is scaled from the screen height once, in the constructor.
 * Views are recycled through a holder kept in each row's tag. Every row's overflow button shares
 * one click listener, and the row index rides on the button's content description. refresh swaps
 * in a new list and asks the list view to rebind.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.fragment.SecurityFragment;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.PhoneTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class TutkCameraAdapter extends BaseAdapter {
	private LayoutInflater layoutinflater;
	private List<MyCamera> dbtutkcameralists;
	private Context context;
	private Holder holder;
	private SecurityFragment.TutkMoreclick tutkmoreclick;
	private int phonewidth;
	private int phoneheight;
	/**
	 * Row height in pixels is 120 units of an 1136-unit-tall screen, scaled to the real height; a
	 * 1920-pixel-tall screen gives 1920*120/1136 = 202.
	 */
	private int itemH;

	public TutkCameraAdapter(List<MyCamera> dbtutkcameralists, Context context,
			SecurityFragment.TutkMoreclick tutkmoreclick) {
		this.dbtutkcameralists = dbtutkcameralists;
		this.context = context;
		this.tutkmoreclick = tutkmoreclick;
		layoutinflater = LayoutInflater.from(context);
		// The context is cast to Activity, so passing any other Context throws ClassCastException
		// here.
		this.phonewidth = PhoneTool.getViewWandH((Activity)context)[0];
		this.phoneheight = PhoneTool.getViewWandH((Activity)context)[1];
		this.itemH = phoneheight * 120 / 1136;
	}

	@Override
	public int getCount() {
		return dbtutkcameralists.size();
	}

	@Override
	public Object getItem(int position) {
		return dbtutkcameralists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a freshly inflated row gets a new holder and the fixed height; recycled rows
		// already carry both from their first inflation.
		if (convertView == null) {
			convertView = layoutinflater.inflate(
					R.layout.tutkcameradpter_layout, null);
			holder = new Holder();
			holder.snapimageview = (ImageView) convertView
					.findViewById(R.id.snapimageview);
			holder.cameraname = (TextView) convertView
					.findViewById(R.id.cameraname);
			holder.roomname = (TextView) convertView
					.findViewById(R.id.roomname);
			holder.camerastate = (TextView) convertView
					.findViewById(R.id.camerastate);
			holder.moreimageview = (ImageView) convertView
					.findViewById(R.id.moreimageview);

			
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, itemH);
			convertView.setLayoutParams(lp);
			
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		holder.cameraname.setText(dbtutkcameralists.get(position).getName());

		holder.roomname.setText(dbtutkcameralists.get(position).getRoomname());

		// All rows share one listener, so the row index is stored as text on the clicked button
		// itself.
		holder.moreimageview.setContentDescription(String.valueOf(position));
		holder.moreimageview.setOnClickListener(tutkmoreclick);
		
		Log.e("aaaaaaaa", "statue"+String.valueOf(dbtutkcameralists.get(position).getStatus()));
		
		// Statuses 2, 1, 8 and 5 each pick a label string; any other value clears the label so a
		// recycled row shows no leftover state.
		if (dbtutkcameralists.get(position).getStatus() == 2) {
			holder.camerastate.setText(R.string.tutk_connected);
		} else if (dbtutkcameralists.get(position).getStatus() == 1) {
			holder.camerastate.setText(R.string.tutk_connecting);
		} else if (dbtutkcameralists.get(position).getStatus() == 8) {
			holder.camerastate.setText(R.string.tutk_failed);
		} else if (dbtutkcameralists.get(position).getStatus() == 5) {
			holder.camerastate.setText(R.string.tutk_falsepw);
		} else {
			holder.camerastate.setText("");
		}

		byte[] bytsSnapshot = dbtutkcameralists.get(position).getBytsSnapshot();
		
		Bitmap snapshot = null;
		// Null or empty bytes skip decoding, and if decoding itself yields null the placeholder
		// image is shown as well.
		if (bytsSnapshot != null && bytsSnapshot.length > 0)
			snapshot = getBitmapFromByteArray(bytsSnapshot);
		if (snapshot != null) {
			holder.snapimageview.setImageBitmap(snapshot);
		} else {
			holder.snapimageview.setImageResource(R.drawable.tutknosnap);
		}

		return convertView;
	}

	private class Holder {
		private ImageView snapimageview;
		private TextView cameraname;
		private TextView roomname;
		private TextView camerastate;
		private ImageView moreimageview;

	}

	public Bitmap getBitmapFromByteArray(byte[] byts) {

		InputStream is = new ByteArrayInputStream(byts);
		// Decodes with inSampleSize 2, halving each side: a 640x480 snapshot becomes a 320x240
		// bitmap, a quarter of the pixels.
		return BitmapFactory.decodeStream(is, null, getBitmapOptions(2));
	}

	public BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		// A reflection failure is only logged; the options are still returned with the other
		// fields set.
		try {
			// inNativeAlloc is hidden, so it is set by reflection
			BitmapFactory.Options.class
					.getField("inNativeAlloc").setBoolean(options, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return options;
	}

	public void refresh(List<MyCamera> dbtutkcameralists) {
		// Stores the given list reference instead of copying it, then has the list view call
		// getView again for visible rows.
		this.dbtutkcameralists = dbtutkcameralists;
		notifyDataSetChanged();

	}

}
