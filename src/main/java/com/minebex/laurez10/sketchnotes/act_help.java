/*
 * Help screen: it inflates the help layout and gives its fifteen text views the same bundled font
 * and grey text colour. The only action is closing the screen.
 */
package com.minebex.laurez10.sketchnotes;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class act_help extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layouthelp);
        final TextView tv_title01 = (TextView)findViewById(R.id.tv_help01);
        final TextView tv_title02 = (TextView)findViewById(R.id.tv_help02);
        final TextView tv_title03 = (TextView)findViewById(R.id.tv_help03);
        final TextView tv_title04 = (TextView)findViewById(R.id.tv_help04);
        final TextView tv_title05 = (TextView)findViewById(R.id.tv_help05);
        final TextView tv_title06 = (TextView)findViewById(R.id.tv_help06);
        final TextView tv_title07 = (TextView)findViewById(R.id.tv_help07);
        final TextView tv_title08 = (TextView)findViewById(R.id.tv_help08);
        final TextView tv_title09 = (TextView)findViewById(R.id.tv_help09);
        final TextView tv_title10 = (TextView)findViewById(R.id.tv_help10);
        final TextView tv_title11 = (TextView)findViewById(R.id.tv_help11);
        final TextView tv_title12 = (TextView)findViewById(R.id.tv_help12);
        final TextView tv_title13 = (TextView)findViewById(R.id.tv_help13);
        final TextView tv_title14 = (TextView)findViewById(R.id.tv_help14);
        final TextView tv_title15 = (TextView)findViewById(R.id.tv_help15);
        
		// The font asset is loaded once and shared by all fifteen views, instead of being created
		// per view.
		Typeface facenote1 = Typeface.createFromAsset(getAssets(),"fonts/boogaloo.ttf");
		
		// 0xff777777 is an ARGB value: alpha ff makes it opaque, and each colour channel is 0x77,
		// which is 119, giving a mid grey.
		tv_title01.setTypeface(facenote1);
		tv_title01.setTextColor(0xff777777);
		tv_title02.setTypeface(facenote1);
		tv_title02.setTextColor(0xff777777);
		tv_title03.setTypeface(facenote1);
		tv_title03.setTextColor(0xff777777);
		tv_title04.setTypeface(facenote1);
		tv_title04.setTextColor(0xff777777);
		tv_title05.setTypeface(facenote1);
		tv_title05.setTextColor(0xff777777);
		tv_title06.setTypeface(facenote1);
		tv_title06.setTextColor(0xff777777);
		tv_title07.setTypeface(facenote1);
		tv_title07.setTextColor(0xff777777);
		tv_title08.setTypeface(facenote1);
		tv_title08.setTextColor(0xff777777);
		tv_title09.setTypeface(facenote1);
		tv_title09.setTextColor(0xff777777);
		tv_title10.setTypeface(facenote1);
		tv_title10.setTextColor(0xff777777);
		tv_title11.setTypeface(facenote1);
		tv_title11.setTextColor(0xff777777);
		tv_title12.setTypeface(facenote1);
		tv_title12.setTextColor(0xff777777);
		tv_title13.setTypeface(facenote1);
		tv_title13.setTextColor(0xff777777);
		tv_title14.setTypeface(facenote1);
		tv_title14.setTextColor(0xff777777);
		tv_title15.setTypeface(facenote1);
		tv_title15.setTextColor(0xff777777);
		
		
    }
    /**
     * The public (View) signature is the form Android needs for a layout onClick handler. It only
     * finishes; when opened from act_options, which finished itself while launching help, the user
     * lands back on StartActivity.
     */
    public void salirdehelp(View view){
		finish();
		
	}
    
    
}
