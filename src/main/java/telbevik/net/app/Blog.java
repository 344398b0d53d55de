package telbevik.net.app;

import androidx.appcompat.app.AppCompatActivity;

public class Blog extends AppCompatActivity {
}
