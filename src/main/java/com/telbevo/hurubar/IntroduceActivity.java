/*
 * Shows four introduction texts, each built as HTML from string resources with inline images
 * between the parts. descString puts a drawable resource id into each img tag's src. The image
 * getter parses that id back, loads the drawable and scales it to a fixed height of 1.5 times the
 * activity_horizontal_margin dimension. Html.fromHtml joins the text and images for each TextView.
 */
package com.telbevo.hurubar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telbevo.hurubra.R;

public class IntroduceActivity extends Activity {
	TextView tv_introduce;
	TextView tv_introduce_one;
	TextView tv_introduce_three;
	TextView tv_introduce_six;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		tv_introduce=(TextView)findViewById(R.id.tv_introduce);
		tv_introduce.setText(Html.fromHtml(descString(0), getImageGetterInstance(), null));
		
		tv_introduce_one=(TextView)findViewById(R.id.tv_introduce_one);
		tv_introduce_one.setText(Html.fromHtml(descString(1), getImageGetterInstance(), null));	
		
		tv_introduce_three=(TextView)findViewById(R.id.tv_introduce_three);
		tv_introduce_three.setText(Html.fromHtml(descString(2), getImageGetterInstance(), null));
		
		tv_introduce_six=(TextView)findViewById(R.id.tv_introduce_six);
		tv_introduce_six.setText(Html.fromHtml(descString(3), getImageGetterInstance(), null));
	}
	
	
	
	
	
	/**
	 * Index 0 to 3 picks which introduction to build; any other index returns null.
	 */
	private String descString(int i) {
		String de = null;
		switch (i) {
		case 0:
			// The src value is the decimal resource id, which the image getter turns back into an
			// int with parseInt.
			de=getResources().getString(R.string.introduce_one_o)+"<img src='"+R.drawable.introduce_one+"'/>"
					+getResources().getString(R.string.introduce_one_two)
					+"<img src='"+R.drawable.introduce_two+"'/>"+getResources().getString(R.string.introduce_one_three);
			break;
		case 1:
			de = getResources().getString(R.string.introduce_one_four)+"<img src = '"+R.drawable.introduce_three+"'/>"+getResources().getString(R.string.introduce_one_five);
			break;
		case 2:
			de = getResources().getString(R.string.introduce_three_o)+"<img src = '"+R.drawable.introduce_four+"'/>"+getResources().getString(R.string.introduce_three_t);
			break;
		case 3:
			de = getResources().getString(R.string.introduce_six)+"<img src = '"+R.drawable.introduce_two+"'/>"+getResources().getString(R.string.introduce_six_o);
			break;
		default:
			break;
		}
		return de;
	}

	/**
	 * A new getter is returned on every call; it keeps no state between images.
	 */
	public Html.ImageGetter getImageGetterInstance() {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The height is in pixels: a margin of 16 px gives fontH 24.
				int fontH=(int) (getResources().getDimension(R.dimen.activity_horizontal_margin)*1.5);
				// src must hold a whole number, or parseInt throws NumberFormatException.
				int id = Integer.parseInt(source);  
	            Drawable d = getResources().getDrawable(id); 	
	            //设置图片等比拉伸
	            // Width keeps the aspect ratio. A 200×100 image at height 24 gets width 48. A
	            // width that truncates to 0 falls back to the intrinsic width.
	            int width=(int)((float)d.getIntrinsicWidth()/d.getIntrinsicHeight()*fontH);
	            if (width==0) {
	            	width=d.getIntrinsicWidth();
				}
	            d.setBounds(0, 0, width, fontH);	           
	            return d; 
			}
		};
	 }
	
	
	public void IntroduceBtn(View v){
		
		switch (v.getId()) {
		case R.id.iv_intorduce_back:                    //返回                                
			finish();
			break;

		default:
			break;
		}
		
		
	}

}
