/*
 * Adapts a list of AppItem entries to a grid. getView fills a reused or newly inflated cell with
 * the app's name and starts an IconTask to load the icon from its URL. The URL is also stored as
 * the ImageView's tag, and the task shows its bitmap only while the tag still matches. That way a
 * cell recycled to another position never ends up showing a stale icon.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import top.app.videorotate.R;

/**
 * Fills the start screen's grid: one icon and name a promoted app.
 */
public class AppGridAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<AppItem> apps;

	public AppGridAdapter(Context context, ArrayList<AppItem> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the list carries no ids of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
		}
		AppItem app = apps.get(position);
		((TextView) view.findViewById(R.id.appName)).setText(app.getAppName());
		ImageView icon = (ImageView) view.findViewById(R.id.appIcon);
		// Clearing first keeps the previous app's icon off a recycled cell until the new one
		// arrives.
		icon.setImageDrawable(null);
		icon.setTag(app.getIconPath());
		new IconTask(icon).execute(app.getIconPath());
		return view;
	}

	/**
	 * Reads an icon off the UI thread and shows it, unless the view was reused for another app
	 * meanwhile.
	 */
	static class IconTask extends AsyncTask<String, Void, Bitmap> {

		private final ImageView icon;
		private String path;

		IconTask(ImageView icon) {
			this.icon = icon;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			path = params[0];
			try {
				InputStream in = new URL(path).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Any failure to open, read or decode the URL gives null, which onPostExecute
				// shows as no image.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (path.equals(icon.getTag())) {
				icon.setImageBitmap(bitmap);
			}
		}

	}

}
