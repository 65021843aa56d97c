/*
 * Shows the doctor's stored name, hospital and department, and draws a QR code of the stored
 * "appid" into the image view. ZXing encodes the code into a 400 by 400 bit matrix, which is
 * copied pixel by pixel into an ARGB bitmap. With no appid the image stays empty, and an encoding
 * error shows a toast instead.
 */
package com.zenviro.doctor.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

/**
 * 我的二维码：医生姓名、医院科室，以及医生码的二维码
 */
public class QrCodeActivity extends BaseActivity {
	/**
	 * Width and height in pixels of both the bit matrix and the bitmap.
	 */
	private static final int SIZE = 400;
	private TextView tv_name, tv_hospital;
	private ImageView iv_qrcode;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_qr_code);
		setShownTitle(R.string.qr_code);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void processLogic() {
		tv_name.setText(StringUtils.decode(sharedPreferencesUtil.get("docname", String.class)));
		tv_hospital.setText(StringUtils.decode(sharedPreferencesUtil.get("hospital", String.class)) + "  "
				+ StringUtils.decode(sharedPreferencesUtil.get("detaildepartment", String.class)));
		String appid = sharedPreferencesUtil.get("appid", String.class);
		if (TextUtils.isEmpty(appid)) {
			return;
		}
		try {
			BitMatrix matrix = new QRCodeWriter().encode(appid, BarcodeFormat.QR_CODE, SIZE, SIZE);
			// 400 × 400 gives 160000 entries, one per pixel, in row-major order.
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Row y starts at y * SIZE, so x = 3, y = 2 lands at index 803. Set modules
					// become black and all others white.
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			iv_qrcode.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			UiUtils.showShortToast(this, R.string.qr_code_failure);
		}
	}

}
