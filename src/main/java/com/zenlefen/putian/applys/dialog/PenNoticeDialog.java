/*
 * Builds a dialog that shows an image, a text and a close icon, with sizing and an overlay window
 * type. The constructor inflates the layout, wires the close icon to dismiss, and sizes the
 * window, so setText and getText can be called right after construction. The dialog does not close
 * on outside touches, so the close icon dismisses it.
 */
package com.zenlefen.putian.applys.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlefen.putian.applys.R;

public class PenNoticeDialog extends Dialog {

    private Context context;
    private ImageView closeImg;
    private ImageView noticeImg;
    private TextView noticeTxt;

    /**
     * The context must be an Activity, because setDialogWidth casts it to read the display
     * metrics.
     */
    public PenNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setCanceledOnTouchOutside(false);
        initView();
    }


    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pen_notice, null, false);
        closeImg = view.findViewById(R.id.closeImg);
        noticeImg = view.findViewById(R.id.noticeImg);
        noticeTxt = view.findViewById(R.id.noticeTxt);
       //监听事件：点击关闭
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PenNoticeDialog.this.dismiss();
            }
        });

        setContentView(view);
        // Fixed size of 256 by 196 dp, converted to pixels in setDialogWidth.
        setDialogWidth(context, this, 256,196);
    }

    /**
     * @usage 填充文案 和 图片
     */
    public void setText(String text, int resId) {
        // The image and text views are found in initView, which the constructor runs before this
        // can be called.
        noticeImg.setImageResource(resId);
        noticeTxt.setText(text);
    }

    /**
     * @usage 获取文案
     */
    public String getText() {
        if (null != noticeTxt) {
            return noticeTxt.getText().toString();
        } else
            return null;
    }

    /**
     * @usage 设置弹框宽度，以及分辨率适配
     */
    public void setDialogWidth(Context context, Dialog dialog, int widthDP, int heightDp) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Converts dp to pixels by screen density, truncating: 256 dp at density 2.0 gives 512 px,
        // and at 1.5 gives 384 px.
        layoutParams.width = (int) (widthDP * density);
        // A height of 0 leaves the window's current height unchanged.
        if (heightDp != 0) {
            layoutParams.height = (int) (heightDp * density);
        }
        // API 26 and later use the application overlay type; earlier versions use the system alert
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // 系统级别弹框
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Without setAttributes, the changed size and type never reach the window.
        window.setAttributes(layoutParams);
    }


}
