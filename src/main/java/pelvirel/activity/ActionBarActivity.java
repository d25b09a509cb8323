/*
 * Empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package pelvirel.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ActionBarActivity extends AppCompatActivity {
}
