/*
 * Shows a drawable, looked up by resource name, as a small click-through image dialog whose size
 * and position are scaled to the current screen. show() opens the dialog, then showReward() builds
 * its content. It scales the stored width and height against a reference screen size read from
 * online config, and places the window as a percentage of the free space. A click on the image
 * calls AdApi.showAd with the stored position, and any exception during setup is logged and leaves
 * the dialog shown without content.
 */
package com.tencent.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ads.Logger;
import com.tencent.ads.toolbiz.CommonBiz;
import com.tencent.ads.util.OnlineDataCenter;
import com.tencent.sdk.AdApi;

public class RewardDialog extends Dialog {
	private Context context;
    private String name;
	private int height, width;
	/**
	 * posx and posy are percentages of the horizontal and vertical space left after the dialog's
	 * own size, so 0 pins it to the top or left edge and 100 to the opposite edge.
	 */
	private int posx, posy;
	/**
	 * Parsed as an int only when the image is clicked, so a non-numeric value fails at that point
	 * rather than at construction.
	 */
	private String position;
	public RewardDialog(Context context, String name,String position,  int posx, int posy, int width, int height, int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.name = name;
		this.width = width;
		this.height = height;
		this.posx = posx;
		this.posy = posy;
		this.position = position;
	}

	public void showReward() {
		try {
			//计算屏幕尺寸
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			Point point = CommonBiz.getInstance().getRelSize();
			int x = point.x;
			int y = point.y;

			Logger.i("X:"+x+"Y:"+y);
			int stdx,stdy;
			// In portrait the two reference dimensions are swapped, so stdx always pairs with the
			// screen's current horizontal size; an empty or missing config value makes parseInt
			// throw and skips the rest of the setup.
			if(x < y) {
				stdx = Integer.parseInt(OnlineDataCenter.GetStringFromConfig("screen_height",""));
				stdy = Integer.parseInt(OnlineDataCenter.GetStringFromConfig("screen_width",""));
			}else{
				stdx = Integer.parseInt(OnlineDataCenter.GetStringFromConfig("screen_width",""));
				stdy = Integer.parseInt(OnlineDataCenter.GetStringFromConfig("screen_height",""));
			}

			// Example: width 300 on a 720 reference and a 1080 screen gives 300 * 1080 / 720 =
			// 450; multiplying before dividing keeps integer precision.
			width = width * x / stdx;
			height = height * y / stdy;
			int id = getResourceIdByName(context, name, "drawable");
			// 0 means no drawable of that name and -1 means the lookup threw; either way no
			// content is set.
			if (id == -1 || id == 0) return;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
			ImageView imageView = new ImageView(context);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				Logger.d("图片已经添加至layout");
			}
			LinearLayout linearLayout = new LinearLayout(context);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdApi.showAd((Activity) context, Integer.parseInt(position));
				}
			});
			linearLayout.addView(imageView);
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			// Example: posx 50, screen 1080, width 450 gives (50 * 630) / 100.0 = 315, which
			// centres the dialog horizontally.
			params.x = (int) ((posx * (x - width)) / 100.0);
			params.y = (int) ((posy * (y - height)) / 100.0);
			params.width = width;
			params.height = height;
			window.setAttributes(params);
			setCanceledOnTouchOutside(true);
			setContentView(linearLayout);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} catch (Error e) {
		}
	}

	@Override
	public void show() {
		super.show();
		// Content is built after super.show(), so the window exists when its attributes are
		// changed.
		showReward();
	}

	private int getResourceIdByName(Context context, String name,
			String defType) {
		// -1 is returned when the lookup throws, and 0 when no such resource exists.
		int rid = -1;
		try {
			rid = context.getApplicationContext().getResources()
					.getIdentifier(name, defType, context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rid;
	}
}
