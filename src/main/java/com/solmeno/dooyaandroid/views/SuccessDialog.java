/*
 * Builds and runs a timed dialog around DrawSuccessView. create inflates the layout, centers the
 * window and starts a worker thread that feeds the view progress 0 to 100, sleeping _CIRCLE_TIME
 * ms per step. At 100, or as soon as setFigure flags a result, the thread hands the result to the
 * view, jumps progress to 100, waits CIRCLR_DELAY ms and dismisses the dialog. The volatile flags
 * carry the result from the caller's thread to the worker.
 */
package com.solmeno.dooyaandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solmeno.dooyaandroid.R;

public class SuccessDialog extends Dialog {

	public SuccessDialog(Context context, int theme) {
		super(context, theme);
		
	}

	
	public static class Builder{
		private Context context;
		View layout;
		public static final int INTENT_DELAY = 3000;
		DrawSuccessView ds;
		 int _CIRCLE_TIME = 38;
		 /**
		  * Written by setFigure on the caller's thread and read by the worker, hence volatile.
		  */
		 volatile boolean mIsSuccess = false;
		 volatile boolean _DISMISS = false;
		public Builder(Context context) {
			this.context =context;
		}
		                                      
		SuccessDialog mDialog;
		public SuccessDialog create(){
			LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			SuccessDialog dialog = new SuccessDialog(context, R.style.Dialog);
			layout = inflater.inflate(R.layout.success_view_circle, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
			Window dialogWindow = dialog.getWindow();  
			     WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
			     dialogWindow.setGravity(Gravity.CENTER); 
			     dialogWindow.setAttributes(lp);   
			     ds = (DrawSuccessView) layout.findViewById(R.id.drawsuccessid);
			     init();
			mDialog = dialog;
			return dialog;
		}
          private static final int CIRCLR_DELAY = 2500;
		private void  init(){
			new Thread(new Runnable() {

				@Override
				public void run() {
					// With defaults a full circle takes 101 sleeps of 38 ms, about 3.8 s, before
					// the 2.5 s hold.
					for(int i = 0; i < 101; i++){
						try {
							setPercent(i);
							Thread.sleep(_CIRCLE_TIME);
							
							if(i == 100 || _DISMISS ){
								
								ds.setFigure(mIsSuccess);
								// Setting i to 100 lets the loop's i++ end it after this pass, so
								// the dismiss branch runs once.
								i = 100;
								setPercent(i);
								Thread.sleep(CIRCLR_DELAY);
								mDialog.dismiss();
							}
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		
		}
		public void setPercent(int percent) {
			ds.setProgress(percent);
		}
		
		public void setFigure(boolean isSuccess) {
			_DISMISS =true;
			mIsSuccess = isSuccess;
		}
		
		public void setCircleDelay(int delaytime){
			// Non-positive values are ignored; the worker reads the field each step, so a change
			// applies from the next step.
			if(delaytime >0){
				_CIRCLE_TIME = delaytime;
			}
		}
	}
	
	
}
