/*
 * Shows the about screen. It sets the title, writes the app name followed by a fixed version
 * string into the version label, and opens both the adviser and thanks entries in
 * BaseWebviewActivity by passing a page address through the ARGS_URL extra that activity reads in
 * onCreate.
 */
package com.lansalix.modules.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.BaseWebviewActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private View adviserView;
    private View thanksView;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.about_us);

        versionText = (TextView) findViewById(R.id.tv_version);
        adviserView = findViewById(R.id.tv_adviser);
        thanksView = findViewById(R.id.tv_thanks);
        adviserView.setOnClickListener(this);
        thanksView.setOnClickListener(this);
        // The version is fixed and appended straight after the app name with no separator, e.g.
        // name "X" gives "X1.0.0".
        String version = getString(R.string.app_name) + "1.0.0";
        versionText.setText(version);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both entries start the same web activity with the same address; only the clicked
            // view differs.
            case R.id.tv_adviser: {
                Intent intent = new Intent(this, BaseWebviewActivity.class);
                intent.putExtra("ARGS_URL", "https://www.baidu.com/");
                startActivity(intent);
            }
            break;
            case R.id.tv_thanks: {
                Intent intent = new Intent(this, BaseWebviewActivity.class);
                intent.putExtra("ARGS_URL", "https://www.baidu.com/");
                startActivity(intent);
            }
            break;
        }
    }
}
