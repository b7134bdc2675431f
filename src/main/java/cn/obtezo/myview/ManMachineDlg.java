/*
 * A voice-recognition dialog. onCreate inflates the layout, binds the views and registers show and
 * dismiss listeners that report to the BDVoiceModel singleton. Clicks call the same model to start
 * or stop recording. Callers drive the screen through updateState, which switches between the
 * start button and a looping recording animation and fills in result or error text. updateState
 * uses views bound in onCreate, so it must only be called once the dialog has been created by its
 * first show.
 */
package cn.obtezo.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.android.common.logging.Log;

public class ManMachineDlg extends Dialog implements View.OnClickListener {
	/**
	 * State codes taken by updateState; STATE_NONE, STATE_DISABLE and any unknown value leave the
	 * screen as it is.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_AVAILABLE = 2;
	public static final int STATE_DISABLE = 3;
	public static final int STATE_SPEAKING = 4;
	public static final int STATE_DISMISS = 5;
	public static final int STATE_SHOW_ERR = 6;
	
	/**
	 * Frame animation taken from the recording image's background; updateState starts and stops
	 * it.
	 */
	AnimationDrawable animRecording ;
	
	ViewGroup mViewRoot;
	Button btnStart;
	TextView tvAsrResult;
	TextView tvAsrErrHint;
	ImageView imgRecording;
	/**
	 * Kept so onCreate can inflate the layout with the dialog's context.
	 */
	Context context;
	public ManMachineDlg(Context context, int theme) {
		super(context, theme);
		this.context =  context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewRoot = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.layout_man_machine, null);
		this.setContentView(mViewRoot);
		initViews(mViewRoot);
		// Each show clears the previous recognition text before the model is told the dialog is
		// visible, so stale results are not shown.
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				Log.i("voice","onshow !");
				tvAsrResult.setText("");
				BDVoiceModel.getInstance().onVoiceDlgShow();
			}
		});
		
		// Every way of closing (close or blank click, back key, STATE_DISMISS) passes through
		// dismiss and so reaches the model here.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("voice","onDismiss !");
				BDVoiceModel.getInstance().onVoiceDlgDismiss();
			}
		});
	}

	private void initViews(ViewGroup group) {
		btnStart = (Button) group.findViewById(R.id.btn_start_record);
		tvAsrResult = (TextView) group.findViewById(R.id.txtResult);
		tvAsrErrHint = (TextView) group.findViewById(R.id.txtInfo);
		imgRecording = (ImageView) group.findViewById(R.id.presence_busy);
		// The background is set first so that getBackground returns the animation from that
		// resource; the cast relies on it being an animation list, and setOneShot(false) makes it
		// loop until stop.
		imgRecording.setBackgroundResource(R.drawable.anim_recording);
		animRecording = (AnimationDrawable) imgRecording.getBackground();
		animRecording.setOneShot(false);
		btnStart.setOnClickListener(this);
		group.findViewById(R.id.voice_close).setOnClickListener(this);
		group.findViewById(R.id.voice_blank).setOnClickListener(this);
		group.findViewById(R.id.text_simple).setOnClickListener(this);
	}

	public void showManMachineDlg() {
		show();
	}
	
	/**
	 * str is used only by STATE_SPEAKING (recognized text) and STATE_SHOW_ERR (hint text). For
	 * example, STATE_RECORDING hides the start button and runs the animation, and STATE_AVAILABLE
	 * reverses that.
	 */
	public void updateState(int state,String str){
		switch (state) {
		case STATE_AVAILABLE:
			imgRecording.setVisibility(ImageView.INVISIBLE);
			animRecording.stop();
			btnStart.setVisibility(Button.VISIBLE);
			break;
		case STATE_RECORDING:
			// Starting to record clears any earlier error hint.
			tvAsrErrHint.setText("");
			btnStart.setVisibility(Button.INVISIBLE);
			imgRecording.setVisibility(ImageView.VISIBLE);
			animRecording.start();
			break;
		case STATE_SPEAKING:
			tvAsrResult.setText(str);
			break;
		case STATE_SHOW_ERR:
			tvAsrErrHint.setText(str);
			break;
		case STATE_DISABLE:	//语音识别引擎在异常状态，拒绝工作
			break;
		// dismiss here also fires the dismiss listener, which notifies the model.
		case STATE_DISMISS:
			dismiss();
			break;
		case STATE_NONE: //待机状态
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_record:
			BDVoiceModel.getInstance().startRecording();
			break;
		case R.id.voice_close:
		case R.id.voice_blank:
			// Recording is stopped before dismiss, so the model sees stopRecording before
			// onVoiceDlgDismiss.
			BDVoiceModel.getInstance().stopRecording();
			dismiss();
			break;
		case R.id.text_simple:
			BDVoiceModel.getInstance().stopRecording();
			dismiss();
			// The settings screen opens only after the dialog has been closed.
			ViewModel.getIns().startAsrSettingActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up: it dismisses and consumes the event, and other keys get the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
