/*
 * Lets a user create or edit one disease-course record (date, record type, description and a grid
 * of attachments), then save or delete it through server calls and hand the outcome back to the
 * calling screen. A "diseasecourse" intent extra selects edit mode; without it a new record is
 * prepared. The images list is shared by the grid adapter, the delete callback, the picker
 * handlers and the upload. A type-5 add entry is appended to it last, and new attachments are
 * inserted just before that entry. Album picks come from AlbumActivity's static list, which this
 * activity reads after SELECTED_IMAGE and resets in onDestroy.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.MedicalRecordImageAdapter;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.domain.DiseaseCourse;
import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.receiver.DeselectImageReceiver;
import com.zenviro.doctor.util.BitmapDecoder;
import com.zenviro.doctor.util.BitmapSaver;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.LoginController;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.DiseaseCoursePopupWindow;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen that edits one disease course. It receives record-type choices from
 * DiseaseCoursePopupWindow through onDiseaseCourseSelected.
 */
public class DiseaseCourseActivity extends com.zenviro.doctor.base.BaseActivity implements
        DiseaseCoursePopupWindow.OnDiseaseCourseSelectedListener {

    /**
     * Its text is sent unchanged as the medicaltime parameter, so it holds either a
     * picker-formatted date or the stored value as displayed.
     */
    TextView tv_time;
    private TextView tv_type;
    private EditText et_desc;
    private GridView gv_bean;
    private TextView tv_delete_disease_course;

    private MedicalRecordImageAdapter courseDiseaseBeanAdapter;

    /**
     * Request code for AlbumActivity. onActivityResult rebuilds the album entries when it comes
     * back.
     */
    public final static int SELECTED_IMAGE = 556;

    /**
     * Request code for the camera. The camera branch of onActivityResult does not depend on the
     * returned Intent, because it finds the photo through fileName.
     */
    private static final int TAKE_PICTURE = 1;

    private static final int SOUND = 506;

    private DiseaseCoursePopupWindow diseaseCoursePop;

    /**
     * Record type code sent as medicaltype. A value of -1 means unset, and postDataToServer
     * replaces it with 1.
     */
    private int type = -1;
    /**
     * Taken from the "patientId" extra and sent as userid.
     */
    private int patientId = -1;
    private DiseaseCourse diseaseCourse;

    /**
     * Grid contents. The type decides handling: 0/1 server images, 2 recordings, 3 album picks, 4
     * camera photos, 5 the add entry.
     */
    List<MedicalRecordImage> images;
    private DisplayImageOptions options;
    private DeselectImageReceiver deteleSelectedBroadcastReceiver;

    /**
     * Broadcast action sent when an album pick is removed, carrying its current position in the
     * album selection.
     */
    public static final String DETELE_SELECTED = "com.zenviro.deteleselected.JustDo";
    /**
     * Base name set by photo() and read again in onActivityResult to find the captured JPEG, so it
     * must hold across the camera round trip.
     */
    private String fileName;
    /**
     * Attachment count without the trailing add entry, computed when a chooser option is tapped.
     */
    int imagesize;
    ChoicePopupWindow photoWindow;

    /**
     * Stays -1 for a new record. Otherwise it is the edited record's id, which decides the id
     * parameters and result code 200 versus 201.
     */
    int strMedrecordid = -1;

    /**
     * Created only in edit mode. It collects ids of removed server images as "id," pieces.
     */
    StringBuilder delPicIDs;
    /**
     * Caller's list index for this record, returned with result codes 201 and 202.
     */
    int position = -1;
    
    /**
     * Original indexes of album picks already removed since the last album result. Later removals
     * use them to compute their shifted position.
     */
    List<Integer> adapterList;
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_course_of_disease_add);
        // An int extra "name" equal to 1 selects the update title; anything else shows the add
        // title.
        if (getIntent().getIntExtra("name", -1) == 1) {
            setShownTitle(R.string.update_disease_course);
        } else {
            setShownTitle(R.string.add_disease_course);
        }
        setRightText(R.string.save);
    }

    @Override
    protected void findViews() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_type = (TextView) findViewById(R.id.tv_type);
        et_desc = (EditText) findViewById(R.id.et_desc);
        gv_bean = (GridView) findViewById(R.id.gv_bean);
        tv_delete_disease_course = (TextView) findViewById(R.id.tv_delete_disease_course);
    }

    @Override
    protected void addListener() {
        tv_time.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_delete_disease_course.setOnClickListener(this);
    }

    @SuppressLint("UseSparseArrays")
	@Override
    protected void processLogic() {
    	
    	adapterList = new ArrayList<Integer>();
    		
    	// Built before the adapter so that addClick always finds photoWindow set.
    	showSelectPictureWindow();		

        deteleSelectedBroadcastReceiver = new DeselectImageReceiver();
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(deteleSelectedBroadcastReceiver, new IntentFilter(DETELE_SELECTED));
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Must run before the adapter is created, because it assigns images, the list the adapter
        // is given.
        getDataFromLastActivity();
        courseDiseaseBeanAdapter = new MedicalRecordImageAdapter(
                this,
                images,
		        new MedicalRecordImageAdapter.ImageActionListener() {
					
					// Undoes one attachment: records or deletes its backing data by type, then
					// removes it from images.
					@Override
					public void onClickDelete(MedicalRecordImage imageInfo) {
						
						int imageid = 0;
						int delePosition = 0;
						int type = imageInfo.getType();
						
						// Server images are only queued for deletion on save. For example,
						// removing ids 12 and 15 leaves "12,15,".
						if (0 == type || 1 == type) {
							
							delPicIDs.append(imageInfo.getImageid() + ",");
							
						} else if (2 == type) {
							
							// Recordings are stored by name under Constants.soundDir, so the file
							// is deleted there.
							File uriFile = new File(
									Constants.soundDir
									+ "/"
									+ imageInfo.getImageurl());

							if (uriFile.exists()) {
								uriFile.delete();
							}
							
						} else if (3 == type) {
							
							// For album picks, imageid is the pick's index in the album selection.
							// Each earlier removed pick with a smaller index lowers the position
							// by one. Example: picks 0–3, remove 1 (sends 1), then remove 3 (one
							// smaller id, sends 2).
							imageid = imageInfo.getImageid();
							delePosition = imageInfo.getImageid();
					    	Intent intent = new Intent(DiseaseCourseActivity.DETELE_SELECTED);
					    	
					    	for (int i = 0; i < adapterList.size(); i++) {
					    		
					    		int curImageid = adapterList.get(i);
								if (imageid > curImageid) {
									
									delePosition -= 1;
								} 
					    	}
					    	
					    	intent.putExtra("position", delePosition);
					    	sendBroadcast(intent);
					    	
					    	// Recorded after sending so that later removals account for this one.
					    	adapterList.add(imageInfo.getImageid());

						} else if (4 == type) {
							
							// Camera photos keep an absolute path, so the file is deleted
							// directly.
							File uriFile = new File(
									imageInfo.getImageurl());

							if (uriFile.exists()) {
								uriFile.delete();
							}
						}
						
						// Removes every entry matching both the id and the url of the tapped item.
						for (int i = 0; i < images.size(); i++) {
							
							if (images.get(i).getImageid() == imageInfo
									.getImageid()
									&& images.get(i).getImageurl() == imageInfo
									.getImageurl()) {
								
								images.remove(i);
							}
						}

					}

					// Hides the keyboard, then shows the attachment chooser at the bottom of the
					// root layout.
					@Override
					public void addClick() {
						
						UiUtils.hideKeyboard(DiseaseCourseActivity.this);
						photoWindow.showAtLocation(
								DiseaseCourseActivity.this.findViewById(R.id.ll_root),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						
					}
                });
        gv_bean.setAdapter(courseDiseaseBeanAdapter);

        diseaseCoursePop = new DiseaseCoursePopupWindow(this);
        diseaseCoursePop.setOnDiseaseCourseSelectedListener(this);
    }

    /**
     * Fills the form from the intent. Edit mode copies the course fields; new mode uses today and
     * the first type. Both end by appending the add entry.
     */
    private void getDataFromLastActivity() {
        Intent intent = getIntent();
        patientId = intent.getIntExtra("patientId", -1);
        // Hidden by default and shown only when there is an existing course to delete.
        tv_delete_disease_course.setVisibility(View.GONE);
        diseaseCourse = (DiseaseCourse) intent.getSerializableExtra("diseasecourse");
        if (diseaseCourse != null) {
            tv_delete_disease_course.setVisibility(View.VISIBLE);
            // Stored times are either dates containing '-' or millisecond strings, which are
            // parsed and formatted.
            if (diseaseCourse.getMedicaltime().contains("-")) {
                tv_time.setText(diseaseCourse.getMedicaltime());
            } else {
                tv_time.setText(DateUtils.formatDateMillis(Long.parseLong(diseaseCourse.getMedicaltime())));
            }
            int medicatype = diseaseCourse.getMedicatype();
            type = medicatype;
            // medicatype is 1-based: 3 shows recordTypeNames[2], while 0 or below falls back to
            // index 10.
            if (medicatype - 1 >= 0) {
                tv_type.setText(Constants.recordTypeNames[medicatype - 1]);
            } else {
                tv_type.setText(Constants.recordTypeNames[10]);
            }
            et_desc.setText(StringUtils.decode(diseaseCourse.getMedicaldesc()));

            strMedrecordid = diseaseCourse.getId();
            // Only edit mode creates this builder. postDataToServer checks for null before reading
            // it.
            delPicIDs = new StringBuilder("");

            // The course's own list becomes the grid list, and the grid is shown when it already
            // has images.
            images = diseaseCourse.getImg();
            if (images != null && (images.size() > 0)) {
                gv_bean.setVisibility(View.VISIBLE);
            }

        } else {
            images = new ArrayList<MedicalRecordImage>();
            tv_time.setText(DateUtils.formatDateMillis(System.currentTimeMillis()));
            tv_type.setText(Constants.recordTypeNames[0]);
            type = Constants.recordTypeCodes[0];
        }
        // Placeholder that the adapter treats as the add button. Every other attachment is
        // inserted before it.
        MedicalRecordImage addImage = new MedicalRecordImage();
        addImage.setType(5);
        images.add(addImage);
        
        position = intent.getIntExtra("position", -1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        UiUtils.hideKeyboard(this);

        // The keyboard is hidden first for every click, whichever view was tapped.
        switch (v.getId()) {
            case R.id.tv_time:
                UiUtils.showDatePicker(this, "请选择时间", new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_time.setText(DateUtils.formatDateString(year, monthOfYear, dayOfMonth));
                    }
                });
                break;
            case R.id.tv_type:
                diseaseCoursePop.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_delete_disease_course:
                // Only the positive button triggers deletion; the negative one just closes the
                // dialog.
                UiUtils.showConfirmDialog(this, "提示", "确认删除病程？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDiseaseCourseToServer();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            case R.id.tv_right:
                // A description is required; whitespace alone counts as empty after trim.
                if (TextUtils.isEmpty(et_desc.getText().toString().trim())) {
                    UiUtils.showShortToast(this, R.string.describe_something);
                } else {
                    postDataToServer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a multipart request with the form fields, new attachments and queued deletions. On
     * success it returns the saved course and finishes.
     */
    private void postDataToServer() {
        // 诊断描述，提交到服务器
        String url = "https://www.medapp.example/app/mobilesavemedicalrecord.do";
        RequestParams params = new RequestParams();
        // The record id is sent only when editing an existing record.
        if (-1 != strMedrecordid) {
            params.addBodyParameter("strMedrecordid",
                    String.valueOf(strMedrecordid));
        }
        params.addBodyParameter("medicaltime", tv_time.getText().toString().trim());
        params.addBodyParameter("recorddesc", StringUtils.encode(et_desc.getText().toString().trim()));
        if (-1 == type) {
            type = 1;
        }
        
        // 上传图片 和 录音
        if (null != images && images.size() - 1 != 0 ) {
        	
        	// Field names use the list index. For example, a recording at 0, a server image at 1
        	// and a photo at 2 give file0 and file2, because types 0/1 are not re-sent.
        	for (int i = 0; i < images.size() - 1; i++) {
        		
				int itemType = images.get(i).getType();
				if (2 == itemType) {
					
					File uriFile = new File(
							Constants.soundDir
							+ "/"
							+ images.get(i).getImageurl());
					
            		params.addBodyParameter("file" + i, uriFile);
            		
				} else if ( 3 == itemType || 4 == itemType) {
					
					File uriFile = new File(
							images.get(i).getImageurl());
					
            		params.addBodyParameter("file" + i, uriFile);
				}
				
			}
        }
        
        // The trailing comma is sent as is, e.g. "12,15,".
        if (null != delPicIDs && !TextUtils.isEmpty(delPicIDs.toString())) {
        	
        	params.addBodyParameter("imgid", delPicIDs.toString());
        }
        
        params.addBodyParameter("userid", String.valueOf(patientId));
        params.addBodyParameter("medicaltype", String.valueOf(type));

        new LoginController(this, url, params, new LoginController.LoadListener() {
            @Override
            public void onLoadSuccess(org.json.JSONObject result) {
                // 完成提交操作，返回病程信息到诊断记录
                JSONObject success = result.optJSONObject("success");
                if (success != null) {
                    Gson gson = new Gson();
                    DiseaseCourse course = gson.fromJson(success.toString(), DiseaseCourse.class);
                    Intent backIntent = new Intent();
                    backIntent.putExtra("diseasecourse", course);
                    // New records return 200; edits show a toast and return 201 with the caller's
                    // position.
                    if (-1 == strMedrecordid) {
                    	
                        setResult(200, backIntent);
                    } else {
                    	
                    	UiUtils.showShortToast(getBaseContext(), R.string.update_disease);
                        backIntent.putExtra("position", position);
                        setResult(201,
                                backIntent);
                    }
                    DiseaseCourseActivity.this.finish();
                }
            }

            @Override
            public void onLoadFailure(String exception) {
                LogUtils.log("devuser", "false" + exception.toString());
                // The activity stays open, so the form can be submitted again.
                UiUtils.showShortToast(getBaseContext(), R.string.add_disease_course_failure);

            }
        }).sendRequest();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera results take the else branch whatever data holds. Other results are handled only
        // with a non-null Intent.
        if (data != null && requestCode != TAKE_PICTURE) {
            switch (requestCode) {

                case SELECTED_IMAGE:
                    // The album returns its whole selection with fresh indexes, so earlier removal
                    // bookkeeping no longer applies.
                    adapterList.clear();
                    if (AlbumActivity.selectedImageItemList != null
                            && AlbumActivity.selectedImageItemList.size() > 0) {

                        for (int i = 0; i < AlbumActivity.selectedImageItemList
                                .size(); i++) {

                            String filepath = AlbumActivity.selectedImageItemList
                                    .get(i).getPath();

                            Bitmap bitmap = AlbumActivity.selectedImageItemList
                                    .get(i).getBitmap();

                            if (bitmap != null) {
                                MedicalRecordImage info = new MedicalRecordImage();
                                info.setType(3);
                                info.setBitmap(bitmap);
                                // The selection index becomes imageid, which the type-3 branch of
                                // onClickDelete relies on to compute positions.
                                info.setImageid(i);
                                info.setImageurl(filepath);
                                images.add(images.size() - 1, info);
                            }
                        }
                    }
                    courseDiseaseBeanAdapter.notifyDataSetChanged();
                    break;

                case SOUND:
                    // The recorder returns a name relative to Constants.soundDir, matching how
                    // delete and upload build the path.
                    String fileName = data.getStringExtra("result");
                    Bitmap bitmap_wav = BitmapFactory.decodeResource(
                            getResources(), R.drawable.ic_course_type_sound);
                    Bitmap bg = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                    MedicalRecordImage info = new MedicalRecordImage();
                    info.setType(2);
                    info.setImageurl(fileName);
                    images.add(images.size() - 1, info);
                    courseDiseaseBeanAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        } else {
            // The photo is found by rebuilding the path that photo() passed to the camera.
            if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {

                File uriFile = new File(
                        Environment.getExternalStorageDirectory()
                                +
                                "/"
                                + "zenviro"
                                + "/"
                                + fileName
                                + ".jpg");

                // If no file was written, the list is left unchanged.
                if (!uriFile.exists()) {
                    return;
                }

                // Decoded within 800×800 bounds and saved back under the same name, so the
                // uploaded file is the reduced one.
                Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(uriFile.getAbsolutePath(), 800, 800, true);
                BitmapSaver.saveBitmap(
                        bitmap,
                        Environment
                                .getExternalStorageDirectory()
                                + "/zenviro/", fileName
                );

                MedicalRecordImage info = new MedicalRecordImage();
                info.setImageurl(uriFile.getAbsolutePath());
                info.setBitmap(bitmap);
                info.setType(4);
                images.add(images.size() - 1, info);
            }
            // Refreshes the grid for camera results and for other results that come back without
            // data.
            courseDiseaseBeanAdapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDiseaseCourseSelected(String newDiseaseCourse, int type) {
        // A null name keeps both the shown text and the previous type.
        if (newDiseaseCourse != null) {
            tv_type.setText(newDiseaseCourse);
            this.type = type;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears AlbumActivity's static selection so the next editor starts with no album picks.
        AlbumActivity.selectedImageItemList = new ArrayList<>();
        AlbumActivity.imageBucketList = null;
        type = -1;
        patientId = -1;
        strMedrecordid = -1;
        position = -1;
        unregisterReceiver(deteleSelectedBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Deletes the record on the server. Only a "success" value of "success" with status 1 returns
     * 202 with position and finishes.
     */
    final void deleteDiseaseCourseToServer() {
        String url = "https://www.medapp.example/app/mobiledeleterecord.do";
        RequestParams params = new RequestParams();
        if (-1 != strMedrecordid) {
            params.addBodyParameter("recordid",
                    String.valueOf(strMedrecordid));
        }

        new LoginController(this, url, params, new LoginController.LoadListener() {
            @Override
            public void onLoadSuccess(org.json.JSONObject result) {
                String markType = result.optString("success");
                int status = result.optInt("status");

                if ("success".equals(markType) && (1 == status)) {
                    Intent backIntent = new Intent();
                    backIntent.putExtra("position", position);
                    UiUtils.showShortToast(DiseaseCourseActivity.this, R.string.delete_success);
                    setResult(202,
                            backIntent);
                    DiseaseCourseActivity.this.finish();
                }

            }

            @Override
            public void onLoadFailure(String exception) {
                LogUtils.log("devuser", "false" + exception.toString());
                UiUtils.showShortToast(getBaseContext(), R.string.delete_disease_course_failure);
            }
        }).sendRequest();
    }
    
    
    /**
     * 让用户选择照相或者相册
     * */
    private void showSelectPictureWindow () {
    	
    	// One click handler serves all chooser rows. It measures the attachments, acts on the row,
    	// then always dismisses.
    	photoWindow = new ChoicePopupWindow(
        		DiseaseCourseActivity.this, 
        		new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// List size minus the add entry, e.g. 4 entries give 3.
				DiseaseCourseActivity.this.imagesize = 
						DiseaseCourseActivity.this.images.size();
				
				DiseaseCourseActivity.this.imagesize = 
						DiseaseCourseActivity.this.imagesize - 1;
				
				switch (v.getId()) {

				case R.id.rl_photo_album:
					
					// Album picks already in the grid are removed, because the album result
					// re-adds the whole selection and would otherwise duplicate them.
					if (null != AlbumActivity.selectedImageItemList) {

						for (int i = 0; i < DiseaseCourseActivity.this.images
								.size(); i++) {

							for (int j = 0; j < AlbumActivity.selectedImageItemList
									.size(); j++) {

								if (AlbumActivity.selectedImageItemList
										.get(j)
										.getPath()
										.equals(DiseaseCourseActivity.this.images
												.get(i)
												.getImageurl())) {

									DiseaseCourseActivity.this.images.remove(i);
								}
							}
						}
					}

					// Passes the count taken before those removals.
					startAlbumActivity(DiseaseCourseActivity.this.imagesize);

					break;

				case R.id.rl_photo:
					
					// The limit counts the add entry too: with 8 attachments the size is 9 and the
					// camera is refused.
					if (DiseaseCourseActivity.this.images.size() < 9) {
						
						photo();
					} else {
						
						UiUtils.showShortToast(
								DiseaseCourseActivity.this.getBaseContext(),
								"超出九个描述");
					}
					
					break;

				case R.id.rl_audio:

					if (DiseaseCourseActivity.this.images.size() < 9) {
						
						DiseaseCourseActivity.this
								.startActivityForResult(
										new Intent(DiseaseCourseActivity.this,
												MediaRecorderActivity.class),
										SOUND);
					} else {
						
						UiUtils.showShortToast(
								DiseaseCourseActivity.this.getBaseContext(),
								"超出九个描述");
					}

					break;
				default:

					break;
				}

				photoWindow.dismiss();
			}
		});
    }
    
    /**
     * 拍照
     * */
    @SuppressLint("SimpleDateFormat")
	public void photo(){

		// Names photos by the second, so two shots in the same second share one file name.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		
		Date date = new Date();
		fileName = format.format(date);
		File uriFile = new File(
				Environment.getExternalStorageDirectory() + 
				"/" + "zenviro" + "/" + fileName
				+ ".jpg");
		// Creates the folder so the camera app can write the file there.
		uriFile.getParentFile().mkdirs();
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(uriFile));
		startActivityForResult(intent, TAKE_PICTURE);
	}
    
    /**
     * 打开相册后，跳转到相应界面，可以选择图片，并返回
     * */
    final void startAlbumActivity(int size) {

		// Counts attachments that are not current album picks. For example, 5 attachments with 2
		// album picks give 3 and maxNum 6; 0 gives 9; 9 or more gives 0; a negative value sets no
		// maxNum.
		int selectedSize = size - AlbumActivity.selectedImageItemList.size();

		Intent intent = new Intent(DiseaseCourseActivity.this,
				AlbumActivity.class);
		if (selectedSize == 0) {
			
			intent.putExtra("maxNum", 9);
		} else if (selectedSize > 0 && selectedSize < 9) {
			
			intent.putExtra("maxNum", 9 - selectedSize);
		} else if (selectedSize >= 9) {
			
			intent.putExtra("maxNum", 0);
		}

		startActivityForResult(intent, SELECTED_IMAGE);
	}
   
    @Override
    protected void onRestart() {
    	
    	// Adds nothing beyond the base behavior.
    	super.onRestart();
    }

}
