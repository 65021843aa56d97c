/*
 * Shows one team doctor's profile. It first fills the header from the launching Intent's extras,
 * then asks the server for the full profile by doctor id. The basics (avatar, name, title,
 * hospital) appear at once from the Intent data. When the server returns status 1, its success
 * object is parsed into docIntroduce, and the work, social-position, territory and hospital views
 * are rewritten from it. processLogic fixes the order: Intent data first, then the header, then
 * the request, because the last two read docInfo.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.DocInfo;
import com.zenviro.doctor.domain.DocIntroduce;
import com.zenviro.doctor.domain.SocialPositions;
import com.zenviro.doctor.domain.Territory;
import com.zenviro.doctor.domain.WorkBackground;
import com.zenviro.doctor.domain.WorkingPosition;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * 此类是团队医生信息的界面
 */
public class MyTeamDocInfoActivity extends BaseActivity {

	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_hospital;
	private TextView tv_doc_title;
	/**
	 * Built only from Intent extras in getDataFromLastActivity. The header and the request's id
	 * both come from it.
	 */
	private DocInfo docInfo;
	private TextView tv_territory_introduce;
	private TextView tv_work_introduce;
	private TextView tv_achievement_introduce;
	
	/**
	 * Stays null until a status-1 response is parsed. setIntroduceDataForView runs only right
	 * after that assignment.
	 */
	DocIntroduce docIntroduce;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_team_doc_info);
		// Hides the base activity's right-side text action, which this screen has no use for.
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doc_title = (TextView) findViewById(R.id.tv_doc_title);
		tv_territory_introduce = (TextView) findViewById(R.id.tv_territory_introduce);
		tv_work_introduce = (TextView) findViewById(R.id.tv_work_introduce);
		tv_achievement_introduce = (TextView) findViewById(R.id.tv_achievement_introduce);
	}

	@Override
	protected void addListener() {
	}
	@Override
	protected void processLogic() {
		getDataFromLastActivity();
		setDataForView();
		getDataFromServers();
	}
	
	private void getDataFromLastActivity() {
		docInfo = new DocInfo();
		Intent intent = getIntent();
		docInfo.setAvator(intent.getStringExtra("avator"));
		docInfo.setRealname(intent.getStringExtra("realname"));
		// A missing docid extra falls back to -1, and that value is then sent unchanged as the
		// request's team parameter.
		docInfo.setDocid(intent.getIntExtra("docid", -1));
		// Read as a Serializable extra, so it is null whenever the caller did not put one.
		docInfo.setWorkingPosition((WorkingPosition) intent.getSerializableExtra("workingPosition"));
	}

	private void setDataForView() {
		loadHead();
		setShownTitle(docInfo.getRealname());
		tv_name.setText(docInfo.getRealname());
		// Swaps in an empty WorkingPosition so the getter chains below never dereference a null
		// position.
		if(docInfo.getWorkingPosition() == null )
			docInfo.setWorkingPosition(new WorkingPosition());
		if(docInfo.getWorkingPosition().getProtitle() != null ){
			tv_doc_title.setVisibility(View.VISIBLE);
			tv_doc_title.setText(docInfo.getWorkingPosition().getProtitle());
		}else
			tv_doc_title.setVisibility(View.INVISIBLE);
		String hospital = docInfo.getWorkingPosition().getHostitle() + docInfo.getWorkingPosition().getDetaildepartname();
		if(hospital != null ){
			tv_hospital.setVisibility(View.VISIBLE);
			tv_hospital.setText(docInfo.getWorkingPosition().getHostitle() + docInfo.getWorkingPosition().getDetaildepartname());
		}
		String territory = getTerritoryString(docInfo.getTerritory());
		if(territory != null ){
			tv_territory_introduce.setVisibility(View.VISIBLE);
			tv_territory_introduce.setText(territory);
		}else
			tv_territory_introduce.setVisibility(View.INVISIBLE);
	}

	private void loadHead() {
		String imageUrl = docInfo.getAvator();
		// 圆角头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();
		// The avatar value is a relative path, appended to the fixed server base.
		ImageLoader.getInstance().displayImage("https://www.medteam.example/app/"+imageUrl, iv_head, options);
	}

	private void getDataFromServers() {
		RequestParams params = new RequestParams();
		// The doctor id goes out under the key team, as a decimal string.
		params.put("team", String.valueOf(docInfo.getDocid()));
		HttpRequest httpRequest = new HttpRequest(this, "https://www.medteam.example/app/mobiledoctorallinfo.do", params, new HttpRequest.OnLoadListener(){

			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				int status = jsonObject.optInt("status");
				// Only status 1 is parsed. Any other status leaves docIntroduce null and keeps the
				// Intent data, with no message shown.
				if(1 == status){
					JSONObject json = jsonObject.optJSONObject("success");
					Gson gson = new Gson();
					// Gson maps the success object's fields onto DocIntroduce, after which the
					// introduction views are refreshed from it.
					docIntroduce = gson.fromJson(json.toString(), DocIntroduce.class);
					setIntroduceDataForView();
				}
			}
			@Override
			public void onLoadFailure(String result) {
				// Called on request failure; the header keeps whatever the Intent supplied.
				UiUtils.showShortToast(MyTeamDocInfoActivity.this, R.string.get_data_failure);
			}
			
		});
		httpRequest.execute();
	}

	/**
	 * Joins each entry's terrtitle with the separator 、 and then cuts the trailing one. For
	 * example, titles A and B build A、B、 and return A、B. A null or empty list returns an empty
	 * string.
	 */
	private String getTerritoryString(List<Territory> territory) {
		if(territory == null || territory.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < territory.size(); i++){
			sb.append(territory.get(i).getTerrtitle()).append("、");
		}
		return sb.substring(0, sb.length()-1);
	}

	/**
	 * Builds one line per entry: bedate-endate.workcompany.detaildepartname.protitle followed by a
	 * newline. The parameter only decides the loop count, while the values are read by index from
	 * docIntroduce, so docIntroduce must already be set.
	 */
	private String getWorkbackgroundString(List<WorkBackground> workbackground) {
		if(workbackground == null || workbackground.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < workbackground.size(); i++){
			sb.append(docIntroduce.getWorkbackground().get(i).getBedate()).append("-");
			sb.append(docIntroduce.getWorkbackground().get(i).getEndate()).append(".");
			sb.append(docIntroduce.getWorkbackground().get(i).getWorkcompany()).append(".");
			sb.append(docIntroduce.getWorkbackground().get(i).getDetaildepartname()).append(".");
			sb.append(docIntroduce.getWorkbackground().get(i).getProtitle()).append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Builds one line per entry as bedate-endate.institutionsname.jobname plus a newline, reading
	 * by index from docIntroduce's list.
	 */
	private String getSocialPositionsString(List<SocialPositions> socialPositions) {
		if(socialPositions == null || socialPositions.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < socialPositions.size(); i++){
			sb.append(docIntroduce.getSocialPositions().get(i).getBedate()).append("-");
			sb.append(docIntroduce.getSocialPositions().get(i).getEndate()).append(".");
			sb.append(docIntroduce.getSocialPositions().get(i).getInstitutionsname()).append(".");
			sb.append(docIntroduce.getSocialPositions().get(i).getJobname()).append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Runs after a status-1 parse. It overwrites the territory and hospital text that
	 * setDataForView filled from the Intent.
	 */
	final void setIntroduceDataForView(){
		
		if(getWorkbackgroundString(docIntroduce.getWorkbackground()) != null ){
			tv_work_introduce.setVisibility(View.VISIBLE);
			tv_work_introduce.setText(getWorkbackgroundString(docIntroduce.getWorkbackground()));
		}else
			tv_work_introduce.setVisibility(View.INVISIBLE);
		if(getSocialPositionsString(docIntroduce.getSocialPositions()) != null ){
			tv_achievement_introduce.setVisibility(View.VISIBLE);
			tv_achievement_introduce.setText(getSocialPositionsString(docIntroduce.getSocialPositions()));
		}else
			tv_achievement_introduce.setVisibility(View.INVISIBLE);
		if(getTerritoryString(docIntroduce.getTerritory()) != null ){
			tv_territory_introduce.setVisibility(View.VISIBLE);
			tv_territory_introduce.setText(getTerritoryString(docIntroduce.getTerritory()));
		}else
			tv_territory_introduce.setVisibility(View.INVISIBLE);
		// The hospital line shows only when the server gave a hostitle; otherwise it is hidden,
		// even if Intent data had filled it.
		if(docIntroduce != null && docIntroduce.getWorkingPosition() != null && docIntroduce.getWorkingPosition().getHostitle() != null){
			tv_hospital.setVisibility(View.VISIBLE);
			String hostitle = docIntroduce.getWorkingPosition().getHostitle();
			tv_hospital.setText(hostitle + docIntroduce.getWorkingPosition().getDetaildepartname());
		}else
			tv_hospital.setVisibility(View.INVISIBLE);
	}
}
