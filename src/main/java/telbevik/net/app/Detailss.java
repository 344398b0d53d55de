package telbevik.net.app;

import androidx.appcompat.app.AppCompatActivity;

public class Detailss extends AppCompatActivity {
}
