/*
 * Plain Dialog showing progress_dialog_layout with a tips line. The layout and window are set up
 * in the constructor, so setTips works before show.
 */
package com.fennoto.policy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennoto.policy.R;

public class ProgressDialog2 extends Dialog{

	TextView tipsView;
	public ProgressDialog2(Context context) {
		super(context);
		initLayout();
	}

	private void initLayout(){
		 getContext()	.setTheme(android.R.style.Theme_Panel);
			   super.setContentView(R.layout.progress_dialog_layout);
		      tipsView = (TextView)findViewById(R.id.tips);

		//设置这个对话框的宽高   
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// Assigning flags replaces any flags the window already had; with dimAmount 0 nothing
		// behind the dialog is darkened.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0f;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
	 
	}
	@Override
	public void dismiss() {
		// Calling dismiss when the dialog is not showing does nothing.
		if (isShowing()) {
			super.dismiss();
		}
	}
	public void setTips(String tips){
		tipsView.setText(tips);
	}
	

}
