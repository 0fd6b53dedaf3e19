/*
 * Stand-in for the Weibo and QQ sign-in screens, which are services this build can't reach. The
 * account name typed in becomes the service's user: "uid" (digits, for Weibo) and "openid" (for
 * QQ) are made from it, with a new access token.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class SignInActivity extends Activity {
	public static final String EXTRA_SERVICE = "service";

	EditText account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(EXTRA_SERVICE) + "登录");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		account = new EditText(this);
		account.setHint("账号");
		Button signIn = new Button(this);
		signIn.setText("授权");
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = account.getText().toString();
				if (TextUtils.isEmpty(name)) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("uid", String.valueOf(name.hashCode() & 0x7fffffffL));
				data.putExtra("openid", UUID.nameUUIDFromBytes(name.getBytes()).toString().replace("-", ""));
				data.putExtra("access_token", UUID.randomUUID().toString());
				data.putExtra("expires_in", "7200");
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(account);
		layout.addView(signIn);
		setContentView(layout);
	}
}
