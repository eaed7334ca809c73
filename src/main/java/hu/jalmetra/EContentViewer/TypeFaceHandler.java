/*
 * Loads bundled font files from the assets folder as Typeface objects. The constructor builds five
 * of them once, but only the Roboto one has an instance getter; the static getters build a new
 * Typeface from the asset on each call without using the fields.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceHandler {
	
	Typeface robotoLight;
	Typeface ubuntuLight;
	Typeface ubuntuRegular;
	Typeface openSans;
	Typeface openSansExtraBold;
	
	/**
	 * createFromAsset fails if a font path is missing, so every listed file must exist for
	 * construction to succeed.
	 */
	public TypeFaceHandler(Context context){
		robotoLight= Typeface.createFromAsset(context.getAssets(),"fonts/roboto-light.ttf");
		ubuntuLight= Typeface.createFromAsset(context.getAssets(),"fonts/ubuntu-light.ttf");
		ubuntuRegular= Typeface.createFromAsset(context.getAssets(),"fonts/ubuntu-regular.ttf");
		openSans= Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold-webfont.ttf");
		openSansExtraBold= Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-ExtraBold-webfont.ttf");
	}
	
	public Typeface getRobotoLight(){
		return robotoLight;
	}
	
	public static Typeface getUbuntuLight(Context context){
		return Typeface.createFromAsset(context.getAssets(),"fonts/ubuntu-light.ttf");
	}
	
	public static Typeface getUbuntuRegular(Context context){
		return Typeface.createFromAsset(context.getAssets(),"fonts/ubuntu-regular.ttf");
	}
	
	public static Typeface getOpenSansExtraBold(Context context){
		return Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-ExtraBold-webfont.ttf");
	}

}
