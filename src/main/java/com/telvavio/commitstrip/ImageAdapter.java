/*
 * Feeds a list view with rows built from XmlValuesModel items. Each row shows the item's title,
 * date and link text and loads its image from the item's img address on a background task. Rows
 * are recycled through a ViewHolder kept in the view's tag. The holder's url field records which
 * download the row currently expects, and a finished task writes its bitmap only while that field
 * still refers to the URL the task started with. Until the download ends, or when it fails, the
 * row shows the launcher icon.
 */
package com.telvavio.commitstrip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private List<XmlValuesModel> itemList;

	private LayoutInflater inflater;

	/**
	 * The context must be an Activity, because its layout inflater is taken through a cast. The
	 * list is stored by reference, so later changes to it show on the next getView.
	 */
	public ImageAdapter(Context context, int textViewResourceId, List<XmlValuesModel> itemList) {
		inflater = ((Activity) context).getLayoutInflater();
		this.itemList = itemList;
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	static private class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView date;
		TextView link;
		URL url;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder in its tag, so only a freshly inflated row
		// builds one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imageitem, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = convertView
					.findViewById(R.id.ImgView);
			viewHolder.title = convertView
					.findViewById(R.id.ImgText);
			viewHolder.date = convertView
					.findViewById(R.id.ImgDateText);
			viewHolder.link = convertView
					.findViewById(R.id.LinkText);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.title.setText(itemList.get(position).gettitle());
		holder.date.setText(itemList.get(position).getdate());
		holder.link.setText(itemList.get(position).getlink());
		// A malformed img string throws MalformedURLException, which is an IOException. In that
		// case no task starts and the icon is set directly.
		try {
			// Each call makes a new URL object. Any earlier task for this holder then fails the
			// identity check in onPostExecute, even when the address is the same.
			holder.url = new URL(itemList.get(position).getimg());

			new DownloadAsyncTask(holder).execute(holder);
		} catch (IOException e) {
			Log.e("error", "Downloading Image Failed");
			holder.url = null;
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	private class DownloadAsyncTask extends AsyncTask<ViewHolder, Void, ViewHolder> {
			ViewHolder viewHolder;
			URL url;
			Bitmap bitmap;

			private DownloadAsyncTask(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
			url = viewHolder.url;
			}

		@Override
		protected void onPreExecute() {
			viewHolder.imageView.setImageResource(R.drawable.ic_launcher);
			super.onPreExecute();
		}

			@Override
			protected ViewHolder doInBackground(ViewHolder... params) {
			ViewHolder vh = params[0];
			// decodeStream returns null for data it cannot decode, and onPostExecute treats that
			// like a failed download.
			try (InputStream stream = url.openStream()) {
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (IOException e) {
				Log.e("error", "Downloading Image Failed");
				bitmap = null;
			}
			return vh;
		}

		/**
		 * Runs on the UI thread, so touching the ImageView here is allowed.
		 * A row that shows another item by now keeps what that item set.
		 */
		@Override
		protected void onPostExecute(ViewHolder result) {
			if (result.url != url) {
				return;
			}
			if (bitmap == null) {
				result.imageView.setImageResource(R.drawable.ic_launcher);
			} else {
				result.imageView.setImageBitmap(bitmap);
			}
		}
	}
}
