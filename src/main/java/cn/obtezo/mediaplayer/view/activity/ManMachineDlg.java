/*
 * Fullscreen voice-input dialog with a record button, a looping recording animation, a result line
 * and an error hint. State changes arrive through updateState, while clicks, showing and dismissal
 * are reported to an externally set listener. The views exist only after onCreate runs on the
 * first show, so updateState must not be called before then.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.R;

public class ManMachineDlg extends Dialog implements View.OnClickListener {


	/**
	 * State codes taken by updateState; NONE and DISABLE, like any unknown code, change nothing.
	 */
	public final static int STATE_NONE = 0;
	public final static int STATE_RECORDING = 1;
	public final static int STATE_AVAILABLE = 2;
	public final static int STATE_DISABLE = 3;
	public final static int STATE_SPEAKING = 4;
	public final static int STATE_DISMISS = 5;
	public final static int STATE_SHOW_ERR = 6;

	ViewGroup mViewRoot;

	Button btnStart;
	TextView tvAsrResult;
	TextView tvAsrErrHint;

	ImageView imgRecording;

	AnimationDrawable animRecording;

	MediaApplication.OnAsrDlgListener onAsrDlgListener;
	
	Context context;
	
	public ManMachineDlg(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with the constructor's context and no parent, then used as the whole dialog
		// content.
		mViewRoot = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.layout_man_machine, null);
		setContentView(mViewRoot);

		initViews(mViewRoot);
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface paramDialogInterface) {
				Log.i("voice", "onshow !");
				// The previous result text is cleared each time the dialog appears.
				tvAsrResult.setText("");
				if (null != onAsrDlgListener) {
					onAsrDlgListener.onShow();
				}
			}
		});

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				Log.i("voice", "onDismiss !");
				if (null != onAsrDlgListener) {
					onAsrDlgListener.onDismiss();
				}
			}
		});
	}

	private void initViews(ViewGroup root) {

		btnStart = (Button)root.findViewById(R.id.btn_start_record);

		tvAsrResult = (TextView)root.findViewById(R.id.txtResult);
		tvAsrErrHint = (TextView)root.findViewById(R.id.asr_err_hint);

		imgRecording = (ImageView)root.findViewById(R.id.anim_recording);
		imgRecording.setBackgroundResource(R.drawable.anim_recording);
		animRecording = (AnimationDrawable) imgRecording.getBackground();
		// The frame animation loops until updateState stops it.
		animRecording.setOneShot(false);

		// Every clickable view is routed to onClick, which tells them apart by their tag strings,
		// not by id.
		btnStart.setOnClickListener(this);
		
		root.findViewById(R.id.voice_close).setOnClickListener(this);
		root.findViewById(R.id.voice_blank).setOnClickListener(this);
		root.findViewById(R.id.btn_asr_setting).setOnClickListener(this);
	}
	
	public void  showManMachineDlg(){
		show();
	}

	public void updateState(int state, String text) {
		switch(state)
		{
		// Available hides the animation and brings back the record button; recording does the
		// opposite and also clears the error hint.
		case STATE_AVAILABLE :
			imgRecording.setVisibility(View.INVISIBLE);
			animRecording.stop();
			btnStart.setVisibility(View.VISIBLE);
			break;
		case STATE_RECORDING :
			tvAsrErrHint.setText("");
			btnStart.setVisibility(View.INVISIBLE);
			imgRecording.setVisibility(View.VISIBLE);
			animRecording.start();
			break;
		case STATE_SPEAKING:
			tvAsrResult.setText(text);
			break;
			
		// Dismissing here also fires the dismiss listener set in onCreate.
		case STATE_DISMISS:
			
			dismiss();
			
			break;
			
		case STATE_SHOW_ERR:
			tvAsrErrHint.setText(text);
			break;

		case STATE_NONE :
			break;
		case STATE_DISABLE:
			break;
		default :
			break;
		}
	}
	
	@Override
	public void onClick(View paramView) {

		// With no listener set, clicks do nothing, not even the dismisses below.
		if (null == onAsrDlgListener) {
			return;
		}

		if (paramView.getTag() == null) {
			return ;
		}

		String btnTag = paramView.getTag().toString();
		if (btnTag.isEmpty()) {
			return ;
		}

		// Close, blank area and settings report codes 2, 4 and 3 and then close the dialog; start
		// record reports 1 and leaves it open.
		if (btnTag.equals("voice_close")) {
			onAsrDlgListener.onClkButton(2);
			dismiss();
		} else if (btnTag.equals("voice_blank")) {
			onAsrDlgListener.onClkButton(4);
			dismiss();
		} else if (btnTag.equals("btn_start_record")) {
			onAsrDlgListener.onClkButton(1);
		}else if (btnTag.equals("btn_asr_setting")) {
			onAsrDlgListener.onClkButton(3);
			dismiss();
		}
	}

	public void setOnAsrDlgListener(MediaApplication.OnAsrDlgListener listener) {
		this.onAsrDlgListener = listener;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the dialog on key release and consumes the event; other keys go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
