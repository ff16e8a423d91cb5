/*
 * Builds and shows a share chooser for a title, text, URL and optional image. queryTargetIntents
 * fills the target list from the package manager, adds WeChat's timeline entry when only its chat
 * entry appears, and sorts the list by label. showShareDialog then shows a toast, launches a
 * single target directly, or shows a grid of targets. The grid's adapter reads the same target
 * list and loads icons on background tasks. A tapped target is routed by package and activity name
 * either to the WeChat SDK or to an ACTION_SEND intent carrying the text and image stream.
 */
package com.brirora.android.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brirora.android.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareGridDialog implements AdapterView.OnItemClickListener {

	/**
	 * Edge length in pixels of the square thumbnail attached to WeChat messages.
	 */
	private final static int THUMB_SIZE = 144;
	private static final String LOG_TAG = ShareGridDialog.class.getName();

	private Activity mActivity;
	private IWXAPI mWXApi;

	private GridView mGrid;
	private List<String> mMailPackages;
	/**
	 * Share targets shown in the grid; the adapter reads this field on every call, so the list
	 * that queryTargetIntents assigns is picked up after notifyDataSetChanged.
	 */
	private List<ResolveInfo> mResolveList;

	private Uri mImageUri;
	private String mExtraText;
	private String mExtraUrl;
	private String mExtraTitle;

	/**
	 * Launcher large-icon density and size, so grid icons load at that density and are drawn at
	 * that size.
	 */
	private int mIconDpi;
	private int mIconSize;
	private PackageManager mPm;

	private AlertDialog mAlertDialog;
	private ShareGridAdapter mAdapter;

	/**
	 * The dialog and grid are built once here and reused by every showShareDialog call.
	 */
	public ShareGridDialog(Activity activity) {
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);

		mActivity = activity;
		// This SDK handle reports WeChat's supported API level and sends the chat and timeline
		// requests.
		mWXApi = WXAPIFactory
				.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");

		mResolveList = new ArrayList<ResolveInfo>();
		mMailPackages = new ArrayList<String>();

		mPm = mActivity.getPackageManager();
		mIconDpi = am.getLauncherLargeIconDensity();
		mIconSize = am.getLauncherLargeIconSize();

		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_share_grid, null);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setView(view);

		mAlertDialog = dialogBuilder.create();
		mGrid = (GridView) view.findViewById(R.id.resolver_grid);

		mAdapter = new ShareGridAdapter(mActivity);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
		// Returning true consumes long presses, so they do nothing.
		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}
		});
	}

	/**
	 * Must run before showShareDialog; until then the target list is empty and showShareDialog
	 * only shows the failure toast. Targets are queried for text/plain, or for image/jpeg when an
	 * image URI is given.
	 */
	public void queryTargetIntents(Uri imageUri) {
		mImageUri = imageUri;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		if (mImageUri != null) {
			shareIntent.setType("image/jpeg");
		}

		mResolveList = mPm.queryIntentActivities(shareIntent, 0);

		// 缺少微信朋友圈入口时补充
		addTimeLineForWeChat();

		// Sorting after the timeline entry is appended places it among the others by label instead
		// of at the end.
		if (mResolveList != null && mResolveList.size() > 1) {
			// 排序
			ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(
					mPm);
			Collections.sort(mResolveList, rComparator);
		}

		// Mail-capable apps are found by a separate message/rfc822 query and are only recorded,
		// not added to the grid.
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("message/rfc822");
		List<ResolveInfo> resInfo = mPm.queryIntentActivities(mailIntent, 0);

		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// Stored lowercased so isMailPackage matches the lowercased package name passed
				// from startShareIntent.
				mMailPackages.add(info.activityInfo.packageName.toLowerCase());
			}
		}
	}

	/**
	 * Acts only when WeChat reports an API level at or above this threshold. If its chat activity
	 * (ShareImgUI) is listed but its timeline activity is not, it re-queries with image/jpeg and
	 * appends the first timeline activity found, at most one.
	 */
	private void addTimeLineForWeChat() {
		if (mWXApi.getWXAppSupportAPI() >= 0x21020001) {
			boolean hasTencent = false;
			boolean hasTimeLIne = false;

			for (ResolveInfo info : mResolveList) {
				if ("com.tencent.mm".equals(info.activityInfo.packageName)) {
					if ("com.tencent.mm.ui.tools.ShareImgUI".equals(info.activityInfo.name)) {
						hasTencent = true;
					} else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI"
							.equals(info.activityInfo.name)) {
						hasTimeLIne = true;
					}
				}
			}

			if (hasTencent && !hasTimeLIne) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				List<ResolveInfo> resInfo = mPm.queryIntentActivities(shareIntent, 0);

				if (resInfo != null) {
					for (ResolveInfo info : resInfo) {
						if ("com.tencent.mm".equals(info.activityInfo.packageName)
								&& "com.tencent.mm.ui.tools.ShareToTimeLineUI"
										.equals(info.activityInfo.name)) {
							mResolveList.add(info);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the texts for the click handlers, and does nothing if the activity is finishing or
	 * the dialog is already up. With no targets it shows a toast, with exactly one it launches
	 * that target without a dialog, otherwise it shows the grid.
	 */
	public void showShareDialog(Bitmap bitmap, String extraTitle, String extraText, String extraUrl) {
		if (!mActivity.isFinishing() && !mAlertDialog.isShowing()) {
			mExtraTitle = extraTitle;
			mExtraText = extraText;
			mExtraUrl = extraUrl;

			if (mResolveList == null || mResolveList.size() == 0) {
				Toast.makeText(mActivity, mActivity.getString(R.string.share_chooser_failed),
						Toast.LENGTH_SHORT).show();
			} else if (mResolveList.size() > 1) {
				// The target list may have been replaced since the last show, so the grid is
				// refreshed first.
				mAdapter.notifyDataSetChanged();
				mGrid.invalidateViews();
				mAlertDialog.show();
			} else if (mResolveList.size() == 1) {
				startShareIntent(0);
			}
		}
	}

	/**
	 * Does nothing when the dialog is not showing, so it can follow single-target launches that
	 * never opened it.
	 */
	public void dismissDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mAlertDialog != null && mAlertDialog.isShowing();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		startShareIntent(position);
	}

	/**
	 * Routes in this order: the package com.sina.weibo, WeChat chat, WeChat timeline, a recorded
	 * mail package, then any other app. A target without activity info launches nothing, and the
	 * dialog is dismissed on every path.
	 */
	private void startShareIntent(int position) {
		// 获取Intent对应的Package和Activity
		ResolveInfo info = mResolveList.get(position);
		String packageName = info.activityInfo == null ? null : info.activityInfo.packageName;
		String activityName = info.activityInfo == null ? null : info.activityInfo.name;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		if (packageName != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("type", info.loadLabel(mPm));
				jsonObject.putOpt("package", packageName);
			} catch (JSONException ignore) {
			}

			// Pinning the intent to the chosen activity means the system chooser is skipped.
			shareIntent.setClassName(packageName, info.activityInfo.name);
			if (isWeiboPackage(packageName)) {
				shareToWeibo(shareIntent);
			} else if (isTencentFriends(packageName, activityName)) {
				shareToFriends();
			} else if (isTencentTimeLine(packageName, activityName)) {
				shareToTimeLine();
			} else if (isMailPackage(packageName.toLowerCase())) {
				// Mail gets the title as subject and "text url" as body; for example, text "Hi"
				// and URL "u" give "Hi u". An image replaces the rfc822 type with image/jpeg and
				// is attached as a stream with read permission granted.
				String message = String.format("%s %s", mExtraText, mExtraUrl);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, mExtraTitle);
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);
				shareIntent.setType("message/rfc822");

				if (mImageUri != null) {
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setType("image/jpeg");
					shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUri);
				}

				shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
						| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				mActivity.startActivity(shareIntent);
			} else {
				// Other apps get "title text url" in one text extra; String.format writes any null
				// field as "null".
				String message = String
						.format("%s %s %s", mExtraTitle, mExtraText, mExtraUrl);
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);

				if (mImageUri != null) {
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setType("image/jpeg");
					shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUri);
				}

				shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
						| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				mActivity.startActivity(shareIntent);
			}
		}

		dismissDialog();
	}

	/**
	 * Builds the same message and attachment as the default branch, on an intent already pinned to
	 * the chosen activity.
	 */
	private void shareToWeibo(Intent shareIntent) {
		String message = String.format("%s %s %s", mExtraTitle, mExtraText, mExtraUrl);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);

		if (mImageUri != null) {
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUri);
		}

		shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
				| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		mActivity.startActivity(shareIntent);
	}

	/**
	 * Sends the URL as a webpage card with title and description to a WeChat chat; the thumbnail
	 * is added only if the image decodes.
	 */
	private void shareToFriends() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mExtraUrl;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mExtraTitle;
		msg.description = mExtraText;

		Bitmap bitmap = getShareImage(THUMB_SIZE);
		if (bitmap != null) {
			msg.thumbData = bmpToByteArray(bitmap, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		mWXApi.sendReq(req);
	}

	private void shareToTimeLine() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mExtraUrl;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mExtraTitle;
		msg.description = mExtraText;

		Bitmap bitmap = getShareImage(THUMB_SIZE);
		if (bitmap != null) {
			msg.thumbData = bmpToByteArray(bitmap, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only the scene differs from shareToFriends: this posts to the WeChat timeline.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		mWXApi.sendReq(req);
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, and the second decodes a subsampled
	 * bitmap. Any exception, or a URI with no decodable file path, returns null.
	 */
	private Bitmap getShareImage(int thumbSize) {
		Bitmap bmp = null;

		if (mImageUri != null) {
			try {
				// Decodes from the URI's path, subsampled toward the thumbnail size. A URI without
				// a file path, or a decode failure, leaves the message without a thumbnail.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mImageUri.getPath(), options);
				int sampleSize = 1;
				// The sample size doubles while both halved dimensions stay at least thumbSize.
				// For a 1000x800 image and 144 it goes to 2 (500x400) and then 4 (250x200); at 8
				// the width would be 125 < 144, so decoding uses 4.
				while (options.outWidth / (sampleSize * 2) >= thumbSize
						&& options.outHeight / (sampleSize * 2) >= thumbSize) {
					sampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				bmp = BitmapFactory.decodeFile(mImageUri.getPath(), options);
			} catch (Exception ignore) {
			}
		}

		if (bmp != null) {
			// The decode is stretched to an exact thumbSize square whatever its aspect ratio, and
			// the larger bitmap is recycled.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
			bmp.recycle();
			bmp = thumbBmp;
		}

		return bmp;
	}

	/**
	 * Request tag that is unique per millisecond: "webpage" followed by the current time in
	 * millis.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	private boolean isMailPackage(String packageName) {
		return mMailPackages.contains(packageName);
	}

	private boolean isWeiboPackage(String packageName) {
		return "com.sina.weibo".equals(packageName);
	}

	private boolean isTencentFriends(String packageName, String activityName) {
		return "com.tencent.mm".equals(packageName)
				&& "com.tencent.mm.ui.tools.ShareImgUI".equals(activityName);
	}

	private boolean isTencentTimeLine(String packageName, String activityName) {
		return "com.tencent.mm".equals(packageName)
				&& "com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(activityName);
	}

	/**
	 * Compresses to JPEG at quality 80. With needRecycle set, the bitmap is recycled after
	 * compressing, so callers must not use it afterwards.
	 */
	private byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private class ShareGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ShareGridAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mResolveList.size();
		}

		@Override
		public Object getItem(int position) {
			return mResolveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Only newly inflated cells get their icon resized to the launcher icon size; recycled
			// cells keep the size they already have.
			if (view == null) {
				view = mInflater.inflate(R.layout.item_share_grid, parent, false);

				if (view != null) {
					ImageView icon = (ImageView) view.findViewById(R.id.icon);
					ViewGroup.LayoutParams lp = icon.getLayoutParams();

					if (lp != null) {
						lp.width = lp.height = mIconSize;
						icon.setLayoutParams(lp);
					}
				}
			}

			bindView(view, mResolveList.get(position));
			return view;
		}

		/**
		 * The label is set at once and the subtitle is always hidden. The icon loads on a
		 * background task and is set on the view when that task finishes.
		 */
		private void bindView(View view, ResolveInfo info) {
			TextView titleView = (TextView) view.findViewById(R.id.item_title);
			TextView subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
			final ImageView icon = (ImageView) view.findViewById(R.id.icon);

			titleView.setText(info.loadLabel(mPm));
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);

			new AsyncTask<ResolveInfo, Void, Drawable>() {
				protected Drawable doInBackground(ResolveInfo... params) {
					ResolveInfo resolveInfo = params[0];
					return loadIconForResolveInfo(resolveInfo);
				}

				protected void onPostExecute(Drawable result) {
					icon.setImageDrawable(result);
				}
			}.execute(info);
		}

		/**
		 * Tries the resolve package's resources with ri.icon, then the activity package's
		 * resources with getIconResource(), then falls back to ri.loadIcon. A missing package is
		 * logged and goes to the fallback.
		 */
		private Drawable loadIconForResolveInfo(ResolveInfo ri) {
			Drawable icon;
			try {
				if ((ri.resolvePackageName != null) && (ri.icon != 0)) {
					icon = getIcon(
							mPm.getResourcesForApplication(ri.resolvePackageName), ri.icon);
					if (icon != null) {
						return icon;
					}
				}
				final int iconRes = ri.getIconResource();
				if (iconRes != 0 && ri.activityInfo != null) {
					icon = getIcon(
							mPm.getResourcesForApplication(ri.activityInfo.packageName), iconRes);
					if (icon != null) {
						return icon;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, "Couldn't find resources for package", e);
			}
			icon = ri.loadIcon(mPm);
			return icon;
		}

		/**
		 * Returns null for a missing resource, so loadIconForResolveInfo moves on to its next
		 * source.
		 */
		private Drawable getIcon(Resources res, int resId) {
			Drawable result;
			try {
				result = res.getDrawableForDensity(resId, mIconDpi);
			} catch (Resources.NotFoundException e) {
				result = null;
			}

			return result;
		}
	}
}
