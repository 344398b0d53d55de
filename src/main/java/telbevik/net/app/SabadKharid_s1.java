package telbevik.net.app;

import androidx.appcompat.app.AppCompatActivity;

public class SabadKharid_s1 extends AppCompatActivity {
}
