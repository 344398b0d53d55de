package telbevik.net.app.Util;

import androidx.appcompat.app.AppCompatActivity;

public class ReqPic extends AppCompatActivity {
}
