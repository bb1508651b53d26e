/*
 * Reusable top bar that inflates layout_top into itself. It exposes show, hide, text, size,
 * background and listener setters for a back button, left and right buttons, left and right
 * images, a title and an extra tappable text. Construction hides every control except the title,
 * so a screen shows only what it turns on. Unless another listener replaces it, the back button
 * finishes the activity given to setActivity with a slide-right animation. A posted task fixes the
 * bar's height after setup.
 */
package cn.evlarel.czlovestory.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;

/**
 * 顶部栏组合层
 */
@SuppressLint("InflateParams")
public class TopView extends RelativeLayout {

	private View mRootView;// 父view
	private Button btn_back;// 头部返回按钮
	private Button btn_right;// 右上button
	private Button btn_left;// 左上button
	private RelativeLayout rl_title;
	private ImageView image_right;
	private ImageView image_left;

	private TextView tv_title;
	private TextView tv_playground;

	/**
	 * Set through setActivity; until then the default back listener does nothing.
	 */
	private Activity mActivity;

	public TopView(Context context) {
		super(context);
		// Setup is skipped in the layout editor, so the preview draws no inflated content.
		if (!isInEditMode()) {
			init();
		}
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init();
		}
	}

	private void init() {
		// Inflated with a null parent, so the layout's root layout attributes are dropped; size
		// comes from addView and the posted height below.
		mRootView = Global.mInflater.inflate(R.layout.layout_top, null);
		tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
		tv_playground = (TextView) mRootView.findViewById(R.id.tv_playground);
		btn_back = (Button) mRootView.findViewById(R.id.btn_back);
		image_left = (ImageView) mRootView.findViewById(R.id.image_left);
		image_right = (ImageView) mRootView.findViewById(R.id.image_right);
		btn_left = (Button) mRootView.findViewById(R.id.btn_left);
		btn_right = (Button) mRootView.findViewById(R.id.btn_right);
		rl_title = (RelativeLayout) mRootView.findViewById(R.id.rl_title);
		// 隐藏内容
		hideLeftBtn();
		// Every optional control starts GONE; callers turn on what they need with the matching
		// show method.
		hideRightBtn();
		hideBackBtn();
		hideLefttImg();
		hideRighttImg();
		hideEditText();

		// 设置
		btn_back.setOnClickListener(mListener);
		// The default back action is registered before the bar is added; setBackBtnListener can
		// later replace it.
		this.addView(mRootView, Global.PARAM_MP_WC);

		// 设置高度
		mRootView.post(new Runnable() {
			@Override
			public void run() {
				// This runs later on the message queue and overwrites the height with the 49 dp
				// value from dip2px, replacing whatever height the addView params gave.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
				// 头部定义Height值
				params.height = CommonUtil.dip2px(Global.mContext, 49);
				mRootView.setLayoutParams(params);
			}
		});

	}

	// 内嵌类
	/**
	 * 后退按钮事件监听
	 */
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mActivity != null) {
				mActivity.finish();
				// Called right after finish, so the closing screen uses the slide-right
				// animations.
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	};

	/*---------Top层布局属性设置--------*/

	/**
	 * 设置头部布局背景
	 * 
	 * @param resid
	 */
	public void setTopViewBackground(int resid) {
		rl_title.setBackgroundResource(resid);
	}

	/*---------后退按钮部分属性设置--------*/

	/**
	 * 设置后退按钮事件
	 * 
	 * @param listener
	 */
	public void setBackBtnListener(OnClickListener listener) {
		// Replaces the default finishing listener, so a custom listener must close the screen
		// itself if that is wanted.
		btn_back.setOnClickListener(listener);
	}

	/**
	 * 隐藏后退按钮
	 */
	public void hideBackBtn() {
		btn_back.setVisibility(View.GONE);
	}

	/**
	 * 显示后退按钮
	 */
	public void showBackBtn() {
		btn_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置后退按钮背景图片
	 */
	public void setBackBtnBackground(int resid) {
		btn_back.setBackgroundResource(resid);
	}

	/*---------右上按钮部分属性设置--------*/

	/**
	 * 设置右上按钮事件
	 * 
	 * @param listener
	 */
	public void setRightBtnListener(OnClickListener listener) {
		btn_right.setOnClickListener(listener);
	}

	/**
	 * 设置右上按钮 Text
	 */
	public void setRightBtnText(String name) {
		btn_right.setText(name);
	}

	/**
	 * 设置右上按钮 大小
	 */
	public void setRightBtnSize(int width, int height) {
		// The cast requires btn_right to sit directly in a RelativeLayout. Width and height are
		// pixels and take effect when the params are set back.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_right.getLayoutParams();
		params.width = width;
		params.height = height;

		btn_right.setLayoutParams(params);
	}

	/**
	 * 设置右上按钮 背景图片
	 */
	public void setRightBtnDrawable(Drawable drawable) {
		// Takes a Drawable, unlike setLeftBtnDrawalbe, which takes a resource id.
		btn_right.setBackground(drawable);
	}

	/**
	 * 展现右上按钮
	 */
	public void showRightBtn() {
		btn_right.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右上按钮
	 */
	public void hideRightBtn() {
		btn_right.setVisibility(View.GONE);
	}

	public Button getRightBtn() {
		return btn_right;
	}

	/*---------左上按钮部分属性设置--------*/

	/**
	 * 设置左上按钮事件
	 * 
	 * @param listener
	 */
	public void setLeftBtnListener(OnClickListener listener) {
		btn_left.setOnClickListener(listener);
	}

	/**
	 * 设置左上按钮 Text
	 */
	public void setLeftBtnText(String name) {
		btn_left.setText(name);
	}

	/**
	 * 设置左上按钮 大小
	 */
	public void setLeftBtnSize(int width, int height) {
		// Same as setRightBtnSize but for btn_left; values are pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_left.getLayoutParams();
		params.width = width;
		params.height = height;

		btn_left.setLayoutParams(params);
	}

	/**
	 * 设置左上按钮 背景图片
	 */
	public void setLeftBtnDrawalbe(int resid) {
		btn_left.setBackgroundResource(resid);
	}

	/**
	 * 展现左上按钮
	 */
	public void showLeftBtn() {
		btn_left.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏左上按钮
	 */
	public void hideLeftBtn() {
		btn_left.setVisibility(View.GONE);
	}

	public Button getLeftBtn() {
		return btn_left;
	}

	/*---------左上图片部分属性设置--------*/

	/**
	 * 设置左上图片
	 */
	public void setLeftImg(int img) {
		image_left.setImageResource(img);
	}

	/**
	 * 显示左上图片
	 */
	public void showLeftImg() {
		image_left.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏左上图片
	 */
	public void hideLefttImg() {
		image_left.setVisibility(View.GONE);
	}

	/*---------右上图片部分属性设置--------*/

	/**
	 * 设置右上图片
	 */
	public void setRightImg(int img) {
		image_right.setImageResource(img);
	}

	/**
	 * 显示右上图片
	 */
	public void showRightImg() {
		image_right.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右上图片
	 */
	public void hideRighttImg() {
		image_right.setVisibility(View.GONE);
	}

	/**
	 * 设置右上图片按钮事件
	 * 
	 * @param listener
	 */
	public void setRightImgListener(OnClickListener listener) {
		image_right.setOnClickListener(listener);
	}

	/*---------编辑框部分属性设置--------*/

	public void showEditText() {
		// The EditText methods act on tv_playground, a TextView that starts hidden.
		tv_playground.setVisibility(View.VISIBLE);
	}

	public void hideEditText() {
		tv_playground.setVisibility(View.GONE);
	}

	public void setEditTextListener(OnClickListener listener) {
		tv_playground.setOnClickListener(listener);
	}

	/*---------标题部分属性设置--------*/
	public void setTitle(String title) {
		tv_title.setText(title);
	}

	// 公共方法
	public void setActivity(Activity curActivity) {
		// Must be called before the default back button can close anything.
		mActivity = curActivity;
	}

}
