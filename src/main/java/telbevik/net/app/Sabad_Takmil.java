package telbevik.net.app;

import androidx.appcompat.app.AppCompatActivity;

public class Sabad_Takmil extends AppCompatActivity {
}
