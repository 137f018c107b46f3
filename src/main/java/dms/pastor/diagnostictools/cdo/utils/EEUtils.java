package dms.pastor.diagnostictools.cdo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.easterEggs.UnluckySevenException;

import java.util.Random;

/**
 * Extras functions, easter eggs
 */
public class EEUtils {

	/**
	 * Pick an unlucky number and freeze the application
	 * @param c (Context) - the application context
	 * @throws UnluckySevenException - freeze the application
	 */
	public static void unlucky7check(final Context c) throws UnluckySevenException{
		AlertDialog.Builder alertBox = new AlertDialog.Builder(c);
		alertBox.setMessage(c.getString(R.string.ee_not_a_lucky_number));
		// The exception is thrown on the UI thread when the user taps Ok, so the application stops
		// there.
		alertBox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("EE", c.getString(R.string.ee_UnluckySevenException));
				throw new UnluckySevenException();
	        }
		});
		alertBox.show();
	}
	
	/**
	 * Return a random color
	 * @return a random color
	 */
	public static int getRandomColor(){
		Random r = new Random();
		// nextInt(255) returns 0 to 254, so no channel ever reaches its full value of 255.
		int red=r.nextInt(255);
		int green=r.nextInt(255);
		int blue=r.nextInt(255);
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Depending on the number of touches, display some messages (easter egg)
	 * @param c the context
	 * @param touchCounter the number of touches on the screen
	 */
    public static void touchCounter(Context c, int touchCounter){
    	// Only exact counts trigger a message, so each message shows once while the counter passes
    	// that value.
    	switch (touchCounter){
			case 100:
				ToastUtils.shortMsg(c, "100 touches.");
				break;
			case 150:
				ToastUtils.shortMsg(c, "Why don't they make an iPod touch for kids?\n" +
						"  Because,if they did, it would be called ITouchKids!");
				break;
			case 200:
				ToastUtils.shortMsg(c, "Do you feel bored?(200)");
				break;
			case 250:
				ToastUtils.shortMsg(c, "Are you testing screen or you want destroy screen ?(250)");
				break;
			case 400:
				ToastUtils.shortMsg(c, "What can you hold without ever touching it?\nA conversation.(400) ");
				break;
			case 500:
				ToastUtils.shortMsg(c, "Mc hammer said  \"U can't touch this\"");
				break;
			default:
				break;	
		}
    }
    
    /**
     * Display a custom cookie toast with specific directives on how to uses cookies 
     * @param c (Context) - the context where to display the cookie
     * @param a (Activity) - activity where to display the cookie
     */
    public static void displayCookieToast(Context c, Activity a){
    	// Usage of random.nextInt to recreate a chance of rare event
    	Random r = new Random();
		int randomNumber = r.nextInt(13);	// values from 0 to 12
		// Seven is one of 13 equally likely values, so the cookie shows on about one call in 13.
		if(randomNumber==7){
	    	LayoutInflater inflater = a.getLayoutInflater();
	    	//inflate with the layout which is a cookie
	    	View myLayout=inflater.inflate(R.layout.cookietoast, (ViewGroup) a.findViewById(R.id.toastLayout));
	    	//display the cookie
	    	ImageView myImage = (ImageView) myLayout.findViewById(R.id.img);
	    	myImage.setImageResource(R.drawable.cookie_exclamation);
	    	
	    	//add a text message (and longer to read the message)
	    	TextView myMessage=(TextView) myLayout.findViewById(R.id.text_to_display);
	
	    	myMessage.setText(c.getText(R.string.cookie_directive));
		    	
	    	// A custom view toast needs the long duration so the directive text can be read.
	    	Toast myToast= new Toast(c.getApplicationContext());
	    	myToast.setDuration(Toast.LENGTH_LONG);
	    	myToast.setView(myLayout);
	    	myToast.show();
		}
    }
}
