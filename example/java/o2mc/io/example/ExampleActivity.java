package o2mc.io.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import o2mc.io.dimmldependency.viewMapper.DatastreamsViewmapper;

/**
 * A name, a password and a button that greets the name: the configuration tracks the two
 * fields when the activity resumes, and the button's clicks with the fields as chain links.
 * */

public class ExampleActivity extends Activity {

    /**
     * Every activity the flow maps is created this way, so the calls below set up the views that
     * the configuration's view and click trackers find.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        findViewById(R.id.greet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read at each click, so the greeting shows the field's text at that
                // moment.
                EditText name = findViewById(R.id.name);
                ((TextView) findViewById(R.id.greeting)).setText("Hello " + name.getText());
            }
        });
        // Maps this activity's layout and screenshot to the flow once layout has run.
        new DatastreamsViewmapper(this);
    }
}
