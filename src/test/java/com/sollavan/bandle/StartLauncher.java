package com.sollavan.bandle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sollavan.bandle.loginaboaut.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the replacement backend and the launcher, LoginActivity, under Robolectric;
 * prints what the screen holds and writes target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartLauncher extends BandleTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		LoginActivity activity = start(LoginActivity.class, launch);
		View screen = activity.getWindow().getDecorView();
		System.out.println("backend: http://" + server.address() + "  account: " + PHONE + " / " + PASSWORD);
		System.out.println("LoginActivity shows:\n" + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/launcher.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
