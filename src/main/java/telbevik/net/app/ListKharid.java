package telbevik.net.app;

import androidx.appcompat.app.AppCompatActivity;

public class ListKharid extends AppCompatActivity {
}
