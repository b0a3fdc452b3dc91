/*
 * Picks a lighter design from eight drawables. Left and right arrows step through the list with
 * wrap-around, and the ok button saves the chosen index under "type" and closes the screen.
 * Leaving with back saves nothing. On creation it sets the flag that MainActivity.onResume checks
 * to detect a return from this screen.
 */
package us.IxviZa.VirtualCigaretteLighter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.startapp.sdk.adsbase.StartAppAd;

public class OptionsActivity extends Activity {

    /**
     * The order matters: a "type" value is an index into this array, so reordering it changes what
     * saved choices show.
     */
    public static final int flavours[]={ R.drawable.flavour1,R.drawable.flavour2,R.drawable.flavour3,
            R.drawable.flavour4,R.drawable.flavour5,R.drawable.flavour6,R.drawable.flavour7,R.drawable.flavour8};

    ImageView left,right,flavour,ok;
    private Context c=this;
    Activity a=this;

    /**
     * Index of the design now shown. The initial 1 is always replaced in onCreate by the stored
     * "type", which defaults to 0.
     */
    private int currentFlavour=1;

    private CheckBox sounds,foam,burp;

   private RadioButton r1,r2,r3;


    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // The StartApp hook runs before super.onBackPressed so the library sees the back press
        // before the activity finishes.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_options);

        prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
        // Committed at once so the flag is already on disk when MainActivity resumes and reads it.
        prefs.edit().putBoolean("haveBennSomewhereElse",true).commit();

        left=(ImageView)findViewById(R.id.left);
        right=(ImageView)findViewById(R.id.right);
        ok=(ImageView)findViewById(R.id.ok);

        flavour=(ImageView)findViewById(R.id.flavour);

        currentFlavour=prefs.getInt("type",0);
        flavour.setImageResource(flavours[currentFlavour]);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFlavour--;
                // Wraps around: pressing left at index 0 moves to 7, the last of the eight
                // entries.
                if (currentFlavour<0) {currentFlavour=flavours.length-1;}
                flavour.setImageResource(flavours[currentFlavour]);
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFlavour++;
                // Wraps around: pressing right at index 7 moves back to 0.
                if (currentFlavour>flavours.length-1) {currentFlavour=0;}
                flavour.setImageResource(flavours[currentFlavour]);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving happens only here. Moving with the arrows alone changes just the preview.
                prefs.edit().putInt("type",currentFlavour).commit();
                a.finish();
            }
        });

    }
}
