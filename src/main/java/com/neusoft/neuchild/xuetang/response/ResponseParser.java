/*
 * Turns server JSON replies for the school module into app data objects and reports each outcome
 * through a ParseCallback. Each callback-taking method first asks the inherited getResultCode for
 * the reply's code and does its work only when that is 0. It then fills lists or objects owned by
 * the caller and calls onResult, usually with 0 and an empty message, with 4 when the expected
 * array is missing, and in a few cases with a parsed value as the message string. Some methods
 * clear the target list first, while others only append to it. Field reads go through inherited
 * helpers and JsonUtils.optString, with numbers converted by XtUtils or by Integer parsing. The
 * Context from the constructor is the one shared input; saveRegistration and parseMomentAlbum
 * build data-access objects from it on demand and keep them in fields.
 */
package com.neusoft.neuchild.xuetang.response;

import android.content.Context;

import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.parser.BaseParser;
import com.neusoft.neuchild.net.json.JsonUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.HtmlUtils;
import com.neusoft.neuchild.xuetang.data.CityInfo;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.Comments;
import com.neusoft.neuchild.xuetang.data.CommonMoment;
import com.neusoft.neuchild.xuetang.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.data.ExpandInfo;
import com.neusoft.neuchild.xuetang.data.Homework;
import com.neusoft.neuchild.xuetang.data.HomeworkProgress;
import com.neusoft.neuchild.xuetang.data.HomeworkResponse;
import com.neusoft.neuchild.xuetang.data.HomeworkStatusInfo;
import com.neusoft.neuchild.xuetang.data.Lesson;
import com.neusoft.neuchild.xuetang.data.Message;
import com.neusoft.neuchild.xuetang.data.MomentAlbumRequestInfo;
import com.neusoft.neuchild.xuetang.data.MomentNewsNum;
import com.neusoft.neuchild.xuetang.data.Record;
import com.neusoft.neuchild.xuetang.data.Schools;
import com.neusoft.neuchild.xuetang.data.StudentHomeWork;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.StudentListInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.UserInfoInMoment;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseParser for getResultCode and for the getString, getInt, getArray, getArrayItem and
 * getObject helpers used in every method.
 */
public class ResponseParser extends BaseParser {

	/**
	 * The only value the constructor sets; XtUserDataControl and UserDao instances are built from
	 * it on demand.
	 */
	private Context context;
	/**
	 * Replaced with a fresh instance on each successful saveRegistration and on parseMomentAlbum's
	 * fallback path, so it holds whichever instance was made last.
	 */
	private XtUserDataControl dataControl;
	/**
	 * Set only in saveRegistration, where it supplies the current user whose id is stamped on the
	 * saved profile.
	 */
	private UserDao userManager;

	/**
	 * Stores the Context only, so dataControl and userManager stay null until a method that needs
	 * them creates them.
	 */
	public ResponseParser(Context context) {
		this.context = context;
	}

	/**
	 * Stores the registered profile of the current user through a new XtUserDataControl. A
	 * userType of exactly "t" selects the teacher path, and any other value selects the student
	 * path. Each path reads its own nested JSON string from the reply.
	 */
	public void saveRegistration(XtUserDataControl dataControl,
			JSONObject jsonObject, String userType, ParseCallback result) {
		// Nothing is stored and this method makes no callback of its own unless the reply code is
		// 0.
		if (getResultCode(jsonObject, result) == 0) {
			this.dataControl = new XtUserDataControl(context);
			userManager = new UserDao(context);
			// A registrationstatus of 1 means profile data was sent; any other value stores an
			// empty profile of the chosen kind.
			int status = getInt(jsonObject, "registrationstatus");
			if (status == 1) {
				// “注册成功”
				String strStudentInfo = getString(jsonObject, "student_info");
				String strTeacherInfo = getString(jsonObject, "teacher_info");
				User u = userManager.getCurrentUser();
				// With neither profile string present, the method reports 4 and returns before
				// saving anything, so the final 0 callback is skipped.
				if (strStudentInfo == null && strTeacherInfo == null) {
					result.onResult(4, "");
					return;
				}
				try {
					// Only the profile string that matches userType is parsed, so the other one
					// may be absent.
					if (userType.equals("t")) {
						// 教师
						JSONObject jsonObjectTeacherInfo = new JSONObject(
								strTeacherInfo);
						TeacherInfo teacherInfo = new TeacherInfo();
						teacherInfo.setCourse(getString(jsonObjectTeacherInfo,
								"course"));
						teacherInfo.setIco(getString(jsonObjectTeacherInfo, "ico"));
						teacherInfo.setIdentity(getString(jsonObjectTeacherInfo,
								"identity"));
						// The name goes through DeviceUtils.decodeText before storage, while
						// course, ico and identity are copied as they arrive.
						teacherInfo.setName(DeviceUtils
								.decodeText(getString(jsonObjectTeacherInfo, "name")));
						teacherInfo.setTeacher_id(getString(jsonObjectTeacherInfo,
								"teacher_id"));
						// The local user id links the saved teacher profile to the account
						// returned by UserDao.getCurrentUser.
						teacherInfo.setUserId(u.getUserId());
						// sch_id arrives as a string and is converted with XtUtils.parseInt; news
						// is read with JsonUtils.optString and converted with XtUtils.parseNumber.
						teacherInfo.setSch_id(XtUtils.parseInt(getString(
								jsonObjectTeacherInfo, "sch_id")));
						teacherInfo.setNumNews(XtUtils.parseNumber(JsonUtils
								.optString(jsonObjectTeacherInfo, "news")));
						this.dataControl.saveTeacherInfo(teacherInfo);
					} else {
						// 学生
						JSONObject jsonObject2 = new JSONObject(
								strStudentInfo);
						StudentInfo studentInfo = new StudentInfo();
						// gender and student_id go through Integer.valueOf, which throws
						// NumberFormatException on a non-numeric string; the JSONException handler
						// below does not catch that.
						studentInfo.setGender(Integer.valueOf(getString(jsonObject2,
								"gender")));
						studentInfo.setStudent_id(Integer.valueOf(getString(
								jsonObject2, "student_id")));
						studentInfo.setClass_id(getInt(jsonObject2, "class_id"));
						studentInfo.setName(DeviceUtils.decodeText(getString(jsonObject2,
								"name")));
						studentInfo.setNickname(getString(jsonObject2, "nickname"));
						studentInfo.setIco(getString(jsonObject2, "ico"));
						studentInfo.setBirthday(getString(jsonObject2, "birthday"));
						studentInfo.setAdd_time(getString(jsonObject2, "add_time"));
						studentInfo.setStudentNumber(getString(jsonObject2, "s_number"));
						studentInfo.setS2_stuid(getString(jsonObject2, "s2_stuid"));
						studentInfo.setS2_name(getString(jsonObject2, "s2_name"));
						studentInfo.setAdd_time(getString(jsonObject2, "add_time"));
						studentInfo.setMark(getString(jsonObject2, "mark"));
						studentInfo.setClassnum(getString(jsonObject2, "class"));
						studentInfo.setGrade(getString(jsonObject2, "grade"));
						studentInfo.setNz_beans(getString(jsonObject2, "nz_beans"));

						studentInfo.setNews(getString(jsonObject2, "news"));
						// As on the teacher path, the current account's id ties this student
						// profile to the local user.
						studentInfo.setUserId(u.getUserId());
						studentInfo.setModule(getString(jsonObject2, "module"));
						this.dataControl.saveStudentInfo(studentInfo);

					}
				} catch (JSONException e) {
					// A malformed profile string is only logged; control still falls through to
					// report 0 below.
					e.printStackTrace();
				}

			} else {
				// Not a success status, so an empty StudentInfo or TeacherInfo is saved, again
				// chosen by whether userType is "t".
				if (!userType.equals("t")) {
					StudentInfo studentInfo2 = new StudentInfo();
					this.dataControl.saveStudentInfo(studentInfo2);
				} else {
					TeacherInfo teacherInfo2 = new TeacherInfo();
					this.dataControl.saveTeacherInfo(teacherInfo2);
				}

			}
			// Reached after both status branches, including after a logged JSON parse failure.
			result.onResult(0, "");
		}
	}

	/**
	 * Replaces the contents of compositions with one CompositionInfo per element of the
	 * compositions array. The method is synchronized on this parser, so two calls on the same
	 * instance cannot interleave their clear and add steps.
	 */
	public synchronized void parseCompositions(List<CompositionInfo> compositions,
			JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			// The list is emptied as soon as the code is 0, before the array is checked, so a
			// reply without the array leaves the list empty and reports 4.
			if (!compositions.isEmpty()) {
				compositions.clear();
			}
			JSONArray jsonArray = getArray(jsonObject, "compositions");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				JSONObject object;
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					object = getArrayItem(jsonArray,i);
					CompositionInfo compositionInfo = new CompositionInfo();
					String title = getString(object, "title");
					// text is decoded only when present, and a missing text becomes the empty
					// string instead of null; title is stored without decoding here.
					String text = getString(object, "text") == null ? "" : DeviceUtils
							.decodeText(getString(object, "text"));
					String score = getString(object, "score");
					String create_time = getString(object, "create_time");
					String type = getString(object, "type");
					int praise_num = getInt(object, "praise_num");
					int composition_id = getInt(object, "id");
					// picture_url
					JSONArray jsonArray3 = getArray(object, "picture_url");
					// A new list is made for each composition that has pictures, so no two
					// compositions share a picture list; one without picture_url never gets
					// setPicture_url called.
					if (jsonArray3 != null) {
						list = new ArrayList<String>();
						for (int j = 0; j < jsonArray3.length(); j++) {
							try {
								// Picture entries are read as plain string URLs here, whereas
								// parseComposition reads them as objects carrying a url field.
								list.add((String) jsonArray3.get(j));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						compositionInfo.setPicture_url(list);
					}

					compositionInfo.setText(text);
					compositionInfo.setId(composition_id);
					compositionInfo.setType(type);
					compositionInfo.setTitle(title);
					compositionInfo.setScore(score);
					compositionInfo.setCreateTime(create_time);
					compositionInfo.setPraise_num(praise_num);
					compositions.add(compositionInfo);
				}
				result.onResult(0, "");

			}
		}

	}

	/**
	 * Fills one CompositionInfo owned by the caller from the reply's compositionInfo object,
	 * overwriting id, praise count and status, score, text, title and picture list.
	 */
	public void parseComposition(CompositionInfo compositionInfo,
			JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONObject jsonObject2 = null;
			try {
				// getJSONObject throws JSONException when the key is missing or not an object; the
				// catch below logs it, and the method still reports 0 with compositionInfo
				// untouched.
				jsonObject2 = jsonObject.getJSONObject("compositionInfo");
				if (jsonObject2 == null) {
					result.onResult(4, "");
					return;
				} else {
					ArrayList<String> list = new ArrayList<String>();
					JSONArray jsonArray = getArray(jsonObject2, "picture_url");
					if (jsonArray != null) {
						if (list != null) {
							list.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each picture element is cast to JSONObject and its url field is
							// taken; a non-object element throws ClassCastException, which the
							// JSONException handler does not catch.
							list.add(getString(
									(JSONObject) jsonArray.get(i), "url"));
						}
					}
					compositionInfo.setId(getInt(jsonObject2, "id"));
					compositionInfo.setPraise_num(getInt(jsonObject2,
							"praise_num"));
					// The picture list is always set, and it stays empty when the reply has no
					// picture_url array.
					compositionInfo.setPicture_url(list);
					compositionInfo.setPraise_statue(getInt(jsonObject2,
							"praise_statue"));
					compositionInfo.setScore(getString(jsonObject2, "score"));
					// Both text and title are decoded here, unlike in parseCompositions, where
					// only text is decoded.
					compositionInfo.setText(DeviceUtils
							.decodeText(getString(jsonObject2, "text")));
					compositionInfo.setTitle(DeviceUtils
							.decodeText(getString(jsonObject2, "title")));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result.onResult(0, "");

		}

	}

	/**
	 * Appends one Comments per element of the comments array; entries already in the list are
	 * kept, so a caller that reloads must clear it first.
	 */
	public void parseComments(List<Comments> comments, String str_s,
			JSONObject jsonObj, ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			JSONArray jsonArray = getArray(jsonObj, "comments");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = getArrayItem(jsonArray,i);
					Comments cmm = new Comments();
					cmm.setIco(getString(jsonObject, "ico"));
					cmm.setName(getString(jsonObject, "name"));
					cmm.setGender(getInt(jsonObject, "gender"));
					cmm.setId(getInt(jsonObject, "id"));
					cmm.setIdentity(getInt(jsonObject, "identity"));
					cmm.setContent(getString(jsonObject, "content"));
					cmm.setObserver_user_id(getInt(jsonObject, "observer_user_id"));
					comments.add(cmm);
				}
				result.onResult(0, "");
			}
		}

	}

	/**
	 * Reports 0 for a zero result code and does nothing else; acknowledgeSave, acknowledgeOk,
	 * acknowledgeSuccess, acknowledgeDone and acknowledgeAck below have the same body.
	 */
	public void acknowledge(JSONObject jsonObj, ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			result.onResult(0, "");
		}

	}

	/**
	 * Returns the class code as the callback's message string, read from the nested result object
	 * and not from the top level.
	 */
	public void parseClassCode(JSONObject jsonObj, ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			JSONObject result_obj = getObject(jsonObj, "result");
			String class_code = getString(result_obj, "class_code");
			result.onResult(0, class_code);
		}
	}

	/**
	 * Writes class number, id and grade into class_info with Integer.parseInt, so c_class,
	 * class_id and c_grade must each be a decimal string, or NumberFormatException escapes before
	 * the callback; the school name is copied as is.
	 */
	public void parseClassInfo(ClassInfo class_info, JSONObject jsonObject,
			ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONObject jsonObject_class_info = getObject(jsonObject, "class_info");
			class_info.setClass_num(Integer.parseInt(getString(jsonObject_class_info,
					"c_class")));
			class_info.setClass_id(Integer.parseInt(getString(jsonObject_class_info,
					"class_id")));
			class_info.setGrade(Integer.parseInt(getString(jsonObject_class_info,
					"c_grade")));
			class_info.setSchool_name(getString(jsonObject_class_info, "sch_name"));
			result.onResult(0, "");
		}

	}

	/**
	 * Hands the reply's timestamp back as the message. A null or empty timestamp is replaced by a
	 * fixed all-nines string, so the callback always gets a non-empty value.
	 */
	public void parseTimestamp(String str_s, JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			String timestamp = getString(jsonObject, "timestamp");
			String timesTamp = timestamp == null || timestamp.equals("") ? "9999999999999999999999"
					: timestamp;
			result.onResult(0, timesTamp);

		}

	}

	/**
	 * Sets the parsed id on student_info and echoes the original string as the message; a
	 * non-numeric value makes Integer.valueOf throw before any callback.
	 */
	public void parseStudentId(StudentInfo student_info,
			JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			String str_student_id = getString(jsonObject, "student_id");
			student_info.setStudent_id(Integer.valueOf(str_student_id));
			result.onResult(0, str_student_id);
		}

	}

	/**
	 * Builds StudentHomeWork items from the array under news and appends them without clearing
	 * homeworkInfos.
	 */
	public void parseStudentHomeworks(List<StudentHomeWork> homeworkInfos,
			JSONObject jsonObj, ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			JSONArray jsonArray = getArray(jsonObj, "news");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				for (int n = 0; n < jsonArray.length(); n++) {
					JSONObject jsonObject = getArrayItem(jsonArray, n);
						StudentHomeWork homeworkInfo = new StudentHomeWork();
						homeworkInfo.setCreate_time(getString(jsonObject, "create_time"));
						homeworkInfo.setFinished_homework_id(getInt(jsonObject, "finished_homework_id"));
						homeworkInfo.setHomework_id(getInt(jsonObject, "homework_id"));
						homeworkInfo.setText(getString(jsonObject, "text"));
						homeworkInfo.setTitle(getString(jsonObject, "title"));
						homeworkInfos.add(homeworkInfo);
					}
				result.onResult(0, "");
			}
		}

	}

	public void acknowledgeSave(JSONObject jsonObj, ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			result.onResult(0, "");
		}

	}

	/**
	 * The list is cleared only after the school array is found, so a reply without the array
	 * reports 4 and keeps the previous schools. parseCompositions behaves differently and clears
	 * first.
	 */
	public void parseSchools(List<Schools> schools, JSONObject jsonObj,
			ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			JSONArray jsonArray = getArray(jsonObj, "school");

			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				if (!schools.isEmpty()) {
					schools.clear();
				}
				for (int n = 0; n < jsonArray.length(); n++) {
					JSONObject object = getArrayItem(jsonArray, n);
					Schools school = new Schools();
					school.setSch_id(getString(object, "sch_id"));
					school.setSch_name(getString(object, "sch_name"));
					schools.add(school);
				}
				result.onResult(0, "");
			}
		}

	}

	/**
	 * The server's area_id and area_name fields become the city id and name. As in parseSchools,
	 * the list is cleared only once the array is known to exist.
	 */
	public void parseCities(List<CityInfo> cities_arr, JSONObject jsonObj,
			ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			JSONArray jsonArray = getArray(jsonObj, "cities");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				if (cities_arr.size() > 0) {
					cities_arr.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject city = getArrayItem(jsonArray,i);
					CityInfo cityInfo = new CityInfo();
					cityInfo.setCity_id(getString(city, "area_id"));
					cityInfo.setCity_name(getString(city, "area_name"));
					cities_arr.add(cityInfo);
				}
				result.onResult(0, "");
			}
		}

	}

	/**
	 * Rebuilds classie_arr from the class array using getInt for each numeric field, and keeps the
	 * old contents when the array is missing.
	 */
	public void parseClasses(List<ClassInfo> classie_arr, JSONObject jsonObj,
			ParseCallback result) {
		if (getResultCode(jsonObj, result) == 0) {
			JSONArray jsonArray = getArray(jsonObj, "class");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				if (classie_arr.size() > 0) {
					classie_arr.clear();
				}
				JSONObject object;
				for (int i = 0; i < jsonArray.length(); i++) {
					object = getArrayItem(jsonArray,i);
					ClassInfo classInfo = new ClassInfo();
					classInfo.setClass_id(getInt(object, "class_id"));
					classInfo.setClass_num(getInt(object, "class"));
					classInfo.setGrade(getInt(object, "grade"));
					classInfo.setRepeat(getInt(object, "repeat"));
					classInfo.setStudent_num(getInt(object, "students_num"));
					classInfo.setT_name(getString(object, "t_name"));
					classie_arr.add(classInfo);
				}
				result.onResult(0, "");
			}
		}

	}

	/**
	 * Reports 0 only when the reply carries a result array, otherwise 4; the contents of the array
	 * are not read.
	 */
	public void checkResult(JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray resultArray = getArray(jsonObject, "result");
			if (resultArray == null) {
				result.onResult(4, "");
			} else {
				result.onResult(0, "");
			}
		}
	}

	/**
	 * Splits recommendations into a flat default list and a list of groups. Every element of
	 * unit_recommendation is itself an array and becomes one group, so [[a,b],[c]] appends two
	 * groups of sizes 2 and 1 to followingsInfos. Both target lists are appended to and never
	 * cleared.
	 */
	public void parseRecommendations(JSONObject jsonObject,
			List<ExpandInfo> defaultInfos,
			List<List<ExpandInfo>> followingsInfos, ParseCallback result) {
		JSONArray defaultJSONArray;
		JSONArray unitJSONArray;
		if (getResultCode(jsonObject, result) == 0) {

			// With neither array present, the callback gets 0 and a fixed notice text as its
			// message, then the method returns early; this case is not treated as an error.
			defaultJSONArray = getArray(jsonObject, "default_recommendation");
			if (defaultJSONArray == null) {
				unitJSONArray = getArray(jsonObject, "unit_recommendation");
				if (unitJSONArray == null) {
					result.onResult(0, "暂无任何内容");
					return;
				} else {
					// 只有following
					JSONArray jSONArrayTmpN = new JSONArray();
					for (int i = 0; i < unitJSONArray.length(); i++) {
						try {
							// A unit element that is not an array throws JSONException, which is
							// logged, and that group is skipped, so followingsInfos can end up
							// shorter than the server array.
							jSONArrayTmpN = unitJSONArray.getJSONArray(i);
							followingsInfos.add(parseExpandInfos(jSONArrayTmpN));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {

				// Default items are added before any unit groups are read.
				defaultInfos.addAll(parseExpandInfos(defaultJSONArray));

				unitJSONArray = getArray(jsonObject, "unit_recommendation");
				if (unitJSONArray != null) {
					// 有following
					JSONArray jSONArrayTmpN = new JSONArray();
					for (int i = 0; i < unitJSONArray.length(); i++) {
						try {
							jSONArrayTmpN = unitJSONArray.getJSONArray(i);
							followingsInfos.add(parseExpandInfos(jSONArrayTmpN));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}

			// Reached whenever at least one of the two arrays was present.
			result.onResult(0, "");
		}

	}

	/**
	 * Reads the unit array into two lists. Every unit element adds one unit-level Lesson to list,
	 * whatever its type. Only elements whose type equals UnitTypes.lessonMarker also add one entry
	 * to unitsPlusLessons: their lesson list, or null if they have no lessons array. For example,
	 * units [A of another type, B of lesson type with 2 lessons] give list [A, B] and
	 * unitsPlusLessons [[l1, l2]], so the two lists line up by index only when every unit has the
	 * lesson type.
	 */
	public void parseUnits(JSONObject jsonObject, List<Lesson> list,
			List<List<Lesson>> unitsPlusLessons, ParseCallback result) {
		JSONArray unitArray;
		JSONArray lessonArray;
		String unitNum;
		if (getResultCode(jsonObject, result) == 0) {
			unitArray = getArray(jsonObject, "unit");
			if (unitArray == null) {
				result.onResult(4, "");
			} else {
				JSONObject currentLessonObject;
				for (int i = 0; i < unitArray.length(); i++) {
				    currentLessonObject = getArrayItem(unitArray,i);
				    unitNum = getString(currentLessonObject, "unit");
				    // The type is compared against the lesson marker only; any other value,
				    // including UnitTypes.unitMarker, skips the nested lessons.
				    if (getString(currentLessonObject, "type").equals(UnitTypes.lessonMarker)) {	 
				        lessonArray = getArray(currentLessonObject,"lessons");
					    if (lessonArray != null) {
					        List<Lesson> theseLessons = new ArrayList<Lesson>();
					        for (int i2 = 0; i2 < lessonArray.length(); i2++) {
					            Lesson newLesson = new Lesson();
					            JSONObject currentLesson = getArrayItem(lessonArray,i2);
					            String id = getString(currentLesson, "id"); 
					            String name = getString(currentLesson, "goods_name");
					            String size_sd = getString(currentLesson, "files_size");
					            String newfilePath = getString(currentLesson, "files_size_sd");
					            String filepath = getString(currentLesson, "files_dir");
					            String newFilepath = getString(currentLesson, "files_dir_sd");
					            String thumbPath = getString(currentLesson, "thumb_url");
								String series_id = getString(currentLesson, "series_id");
						    	String series_name = getString(currentLesson, "series_name");
						          
								// The lesson id comes from id through XtUtils.parseNumber, and the
								// goods id comes from goods_id through XtUtils.parseInt.
								newLesson.setLessonId(XtUtils.parseNumber(id));
								newLesson.setId(XtUtils.parseInt(getString(currentLesson, "goods_id")));
								newLesson.setName(name);
								// files_size fills both total size and SD size, and files_dir
								// fills both the path and the SD URL; the values read from
								// files_size_sd and files_dir_sd are not stored.
								newLesson.setTotalSize(size_sd);
								newLesson.setFileSizeSd(size_sd);
								newLesson.setFilePath(filepath);
								newLesson.setFileUrlForSD(filepath);
								// The lesson's index is its lesson number within the unit, while
								// the unit-level entry below uses the unit number.
								newLesson.setIndex(XtUtils.parseNumber(getString(currentLesson, "lesson")));
								newLesson.setThumbPath(thumbPath);
								// Both extensions are fixed to .ygb, whatever the server sends.
								newLesson.setExtSd(".ygb");
								newLesson.setExt(".ygb");
								String imgUrl = JsonUtils.optString(currentLesson, "img_original");
                              	newLesson.setImagePath(imgUrl);
								Series series = new Series();
								series.setId(XtUtils.parseInt(series_id));
								series.setName(series_name);
								newLesson.setSeries(series);
								theseLessons.add(newLesson);
					        }
					        unitsPlusLessons.add(theseLessons);
					    } else {
				            // A null placeholder keeps one unitsPlusLessons entry for each
				            // lesson-type unit, even when it has no lessons.
				            unitsPlusLessons.add(null);
				        }
					}
	    			// The unit itself becomes a Lesson in list, read with JsonUtils.optString
	    			// instead of getString, except for goods_id.
	    			Lesson u = new Lesson();
	    			u.setId(XtUtils.parseInt(getString(currentLessonObject,"goods_id")));
	    			u.setName(JsonUtils.optString(currentLessonObject, "unit_name"));
	    			// Each SD field is set twice; the second call wins, so the SD size and SD URL
	    			// end up as files_size and files_dir.
	    			u.setFileSizeSd(JsonUtils.optString(currentLessonObject, "files_size_sd"));
	    			u.setFileUrlForSD(JsonUtils.optString(currentLessonObject, "files_dir_sd"));
	    			u.setTotalSize(JsonUtils.optString(currentLessonObject, "files_size"));
	    			u.setFileSizeSd(JsonUtils.optString(currentLessonObject, "files_size"));
	    			u.setFilePath(JsonUtils.optString(currentLessonObject, "files_dir"));
	    			u.setFileUrlForSD(JsonUtils.optString(currentLessonObject, "files_dir"));
	    			u.setIndex(XtUtils.parseNumber(unitNum));
	    			u.setThumbPath(JsonUtils.optString(currentLessonObject, "thumb_url"));
	    			String imgUrl = JsonUtils.optString(currentLessonObject, "img_original");
	    			u.setImagePath(imgUrl);
                    u.setExtSd(".ygb");
                    u.setExt(".ygb");
	    			Series series = new Series();
	    			series.setId(XtUtils.parseInt(JsonUtils.optString(currentLessonObject, "series_id")));
	    			series.setName(JsonUtils.optString(currentLessonObject, "series_name"));
	    			u.setSeries(series);
	    			list.add(u);
				}
				result.onResult(0, "");
			}
		}

	}

	/**
	 * Maps each element of jsonArray to an ExpandInfo and returns a new list. It does not check a
	 * result code and makes no callback, which lets parseRecommendations call it for the default
	 * list and for each unit group.
	 */
	public List<ExpandInfo> parseExpandInfos(JSONArray jsonArray) {
		List<ExpandInfo> followingArr = new ArrayList<ExpandInfo>();

		JSONObject expandObj;

		for (int i = 0; i < jsonArray.length(); i++) {

			expandObj = getArrayItem(jsonArray,i);
			ExpandInfo exInfo = new ExpandInfo();
			exInfo.setId(getInt(expandObj, "id"));
			exInfo.setPrice(getString(expandObj, "price"));
			exInfo.setName(getString(expandObj, "name"));
			exInfo.setPubdate(getString(expandObj, "pubdate"));
			exInfo.setOrientation(getString(expandObj, "orientation"));
			exInfo.setUpdatetime(getString(expandObj, "updatetime"));
			exInfo.setDesc(getString(expandObj, "desc"));
			exInfo.setImage(getString(expandObj, "image"));
			exInfo.setThumb(getString(expandObj, "thumb"));
			exInfo.setAge_from(getString(expandObj, "age_from"));
			exInfo.setAge_to(getString(expandObj, "age_to"));
			exInfo.setPublisher_id(getString(expandObj, "publisher_id"));
			exInfo.setPublisher_name(getString(expandObj, "publisher_name"));
			exInfo.setPublisher_short_name(getString(expandObj, "publisher_short_name"));
			exInfo.setSeries_id(getString(expandObj, "series_id"));
			exInfo.setSeries_name(getString(expandObj, "series_name"));
			exInfo.setCategory_id(getString(expandObj, "category_id"));
			exInfo.setSize(getString(expandObj, "size"));
			exInfo.setSize_sd(getString(expandObj, "size_sd"));
			exInfo.setSize_tr(getString(expandObj, "size_tr"));
			exInfo.setScore_average(getString(expandObj, "score_average"));
			exInfo.setRaters(getString(expandObj, "raters"));
			exInfo.setFree_tag(getString(expandObj, "free_tag"));
			exInfo.setEpub_list(getString(expandObj, "epub_list"));
			// id and is_vip_goods are read with getInt, and all other fields are kept as strings.
			exInfo.setIs_vip_goods(getInt(expandObj, "is_vip_goods"));
			followingArr.add(exInfo);
		}

		return followingArr;
	}

	/**
	 * Passes the number field back as the callback's message string, unconverted.
	 */
	public void parseNumber(JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			String str_number = getString(jsonObject, "number");
			result.onResult(0, str_number);
		}

	}

	/**
	 * Shared by parseTapes, parseTape and parseHomeworkDetail. A null object leaves resultRecord
	 * unchanged. The id goes through XtUtils.parseInt, and lesson and unit go through
	 * XtUtils.parseNumber.
	 */
	private void parseRecord(JSONObject jsonObject, Record resultRecord) {
		JSONObject jsonObj = jsonObject;
		if (jsonObj != null) {
			String id = getString(jsonObj, "id");
			String tape_url = getString(jsonObj, "tape_url");
			String upload_time = getString(jsonObj, "upload_time");
			String lesson = getString(jsonObj, "lesson");
			String unit = getString(jsonObj, "unit");

			resultRecord.setRecordId(XtUtils.parseInt(id));
			resultRecord.setUrl(tape_url);
			resultRecord.setCreateTime(upload_time);
			resultRecord.setLesson(XtUtils.parseNumber(lesson));
			resultRecord.setUnit(XtUtils.parseNumber(unit));
		}
	}

	/**
	 * Reads only the first element of tapes into resultRecord. A missing tapes array still reports
	 * 0 and leaves the record untouched, whereas parseTapes reports 4 in that case.
	 */
	public void parseTape(JSONObject jsonObject, Record resultRecord, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray tapeJSONArray = getArray(jsonObject, "tapes");
			if (tapeJSONArray == null) {
				result.onResult(0, "");
			} else {
				
				parseRecord(getArrayItem(tapeJSONArray, 0), resultRecord);
				result.onResult(0, "");
			}

		}

	}

	/**
	 * Appends one Record per element of tapes, each filled by parseRecord, without clearing
	 * resultList.
	 */
	public void parseTapes(JSONObject jsonObject, List<Record> resultList,
			ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray jsonArray = getArray(jsonObject, "tapes");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				Record record;
				JSONObject object;
				for (int i = 0; i < jsonArray.length(); i++) {
					object = getArrayItem(jsonArray,i);
					record = new Record();
					parseRecord(object, record);

					resultList.add(record);
				}
				result.onResult(0, "");
			}

		}

	}

	public void acknowledgeOk(JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			result.onResult(0, "");
		}

	}

	/**
	 * Builds one HomeworkProgress per element of progress, each with one Progress per class in
	 * class_arr. The callback message is the largest class count seen, as a string.
	 */
	public void parseHomeworkProgress(JSONObject jsonObject,
			List<HomeworkProgress> progressGroups, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray proJSONArray = getArray(jsonObject, "progress");
			if (proJSONArray == null) {
				result.onResult(4, "");
			} else {
				HomeworkProgress homeworkProgress;
				JSONObject jObject2;
				JSONArray jsonArray;
				// Running maximum of class_arr lengths; for example, groups with 3, 0 and 5
				// classes send "5", and a non-empty progress array whose items have no classes
				// sends "0".
				int maxCount = 0;
				for (int i = 0; i < proJSONArray.length(); i++) {
					jObject2 = getArrayItem(proJSONArray,i);
					homeworkProgress = new com.neusoft.neuchild.xuetang.data.HomeworkProgress();

					homeworkProgress.setHomeworksId(JsonUtils.optString(jObject2, "homework_id_str"));
					homeworkProgress.setClassesId(JsonUtils.optString(jObject2, "class_id_arr"));
					homeworkProgress.setTitle(JsonUtils.optString(jObject2, "h_title"));
					homeworkProgress.setContent(JsonUtils.optString(jObject2, "h_text"));

					jsonArray = getArray(jObject2, "class_arr");
					// Groups without classes never get setProgresses called, so their progress
					// list stays as HomeworkProgress leaves it.
					if (jsonArray != null && jsonArray.length() > 0) {
						maxCount = Math.max(maxCount, jsonArray.length());
						homeworkProgress.setProgresses(new ArrayList<HomeworkProgress.Progress>());
						JSONObject jsonObject2;
						for (int j = 0; j < jsonArray.length(); j++) {
							jsonObject2 = getArrayItem(jsonArray,j);
							HomeworkProgress.Progress progress = new HomeworkProgress.Progress();
							progress.setClassId(XtUtils.parseInt(JsonUtils.optString(jsonObject2, "class_id")));
							progress.setGrade(XtUtils.parseNumber(JsonUtils.optString(jsonObject2, "c_grade")));
							progress.setClassnum(XtUtils.parseNumber(JsonUtils.optString(jsonObject2, "c_class")));
							progress.setTotalnum(XtUtils.parseNumber(JsonUtils.optString(jsonObject2, "total")));
							progress.setFinishednum(XtUtils.parseNumber(JsonUtils.optString(jsonObject2, "finish_total")));
							progress.setRepeat(XtUtils.parseNumber(JsonUtils.optString(jsonObject2, "c_repeat")));
							homeworkProgress.getProgresses().add(progress);
						}
					}
					progressGroups.add(homeworkProgress);
				}
				result.onResult(0, maxCount + "");
			}
		}

	}

	public void acknowledgeSuccess(JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			result.onResult(0, "");
		}
	}

	/**
	 * Builds one HomeworkStatusInfo per element of submit_info, holding class data, the homework
	 * with its images, and the lists of students who submitted and did not.
	 */
	public void parseHomeworkStatus(JSONObject jsonObject,
			List<HomeworkStatusInfo> statusInfos, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray subJSONArray = getArray(jsonObject, "submit_info");
			if (subJSONArray == null) {
				result.onResult(4, "");
			} else {
				HomeworkStatusInfo homeworkStatusInfo;
				JSONObject subObject;
				JSONArray jsonArray;
				for (int i = 0; i < subJSONArray.length(); i++) {
					homeworkStatusInfo = new HomeworkStatusInfo();
					subObject = getArrayItem(subJSONArray,i);


					homeworkStatusInfo.setClassId(XtUtils.parseInt(JsonUtils.optString(subObject, "class_id")));
					homeworkStatusInfo.setGrade(XtUtils.parseNumber(JsonUtils.optString(subObject, "c_grade")));
					homeworkStatusInfo.setClassnum(XtUtils.parseNumber(JsonUtils.optString(subObject, "c_class")));
					homeworkStatusInfo.setRepeat(XtUtils.parseNumber(JsonUtils.optString(subObject, "c_repeat")));
					Homework homework = new Homework();
					homework.setUid(XtUtils.parseInt(JsonUtils.optString(subObject, "id")));
					homework.setName(JsonUtils.optString(subObject, "h_title"));
					homework.setContent(JsonUtils.optString(subObject, "h_text"));
					homework.setCreateTime(JsonUtils.optString(subObject, "create_time"));

 					    jsonArray = getArray(subObject, "pic");
 					    if (jsonArray != null) {
 					        if ( jsonArray.length()>0) {
     					        // One image list is made per homework and filled with the url of
     					        // each pic object; it is set on the homework inside the loop, so
     					        // the final call holds every URL.
     					        ArrayList<String> imageList = new ArrayList<String>();
     					        JSONObject mObject;
     					        for (int j = 0; j < jsonArray.length(); j++) {
     					        	mObject = getArrayItem(jsonArray,j);
     					            imageList.add(JsonUtils.optString(mObject,"url"));
     					            homework.setImages(imageList);
     					        }
 					    }
 					    }
 					    
 					    homeworkStatusInfo.setHomework(homework);
 					    
 					    jsonArray = getArray(subObject, "submit");
 					    // The submitted and unsubmitted lists are set only when their arrays are
 					    // non-empty, so a class with none of either keeps HomeworkStatusInfo's
 					    // default.
 					    if (jsonArray != null && jsonArray.length() > 0) {
 					        homeworkStatusInfo.setCommittedList(parseStudents(jsonArray));
 					    }
 					    
 					    jsonArray = getArray(subObject, "unsubmit");
 					    if (jsonArray != null && jsonArray.length() > 0) {
 					        homeworkStatusInfo.setUncommittedList(parseStudents(jsonArray));
 					    }

					statusInfos.add(homeworkStatusInfo);
				}
				result.onResult(0, "");

			}
		}

	}

	/**
	 * Maps each element to a StudentInfo with id, decoded name and nickname only; both the
	 * submitted and the unsubmitted lists in parseHomeworkStatus go through it.
	 */
	private List<StudentInfo> parseStudents(JSONArray jsonArray) {
		StudentInfo studentInfo;
		List<StudentInfo> studentInfos = new ArrayList<StudentInfo>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			studentInfo = new StudentInfo();
			JSONObject oi = getArrayItem(jsonArray,i);
			studentInfo.setStudent_id(XtUtils.parseInt(JsonUtils.optString(oi, "student_id")));
			studentInfo.setName(DeviceUtils.decodeText(JsonUtils.optString(oi, "s_name")));
			studentInfo.setNickname(JsonUtils.optString(oi, "s_nickname"));
			studentInfos.add(studentInfo);
		}
		return studentInfos;
	}

	/**
	 * Appends one StudentListInfo per element of student_list. A role of "s" reads the teacher of
	 * each group; any other role reads the group's class instead. Each group's students are parsed
	 * in either case.
	 */
	public void parseStudentList(String role, JSONObject jsonObject,
			List<StudentListInfo> allInfos, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray jsonArray = getArray(jsonObject, "student_list");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				JSONObject jo;
				for (int i = 0; i < jsonArray.length(); i++) {
					jo = getArrayItem(jsonArray,i);
					StudentListInfo selectedStudentInfo = new StudentListInfo();

					JSONObject teacherObject = null;
					try {
						// The teacher field is a JSON string that is parsed again here. If it is
						// not valid JSON, the catch skips the rest of the block, so for roles
						// other than "s" the class fields are skipped too.
						teacherObject = new JSONObject(JsonUtils.optString(jo, "teacher"));
						if (role.equals("s")) {
							TeacherInfo tInfo = new TeacherInfo();
							tInfo.setName(DeviceUtils.decodeText(JsonUtils.optString(teacherObject, "t_name")));
							tInfo.setTeacher_id(JsonUtils.optString(teacherObject, "teacher_id"));
							tInfo.setIco(JsonUtils.optString(teacherObject, "t_ico"));
							tInfo.setSchName(JsonUtils.optString(teacherObject, "sch_name"));
							selectedStudentInfo.setmTeacherInfo(tInfo);
						} else {
							// These class values come from the group object, not from the teacher
							// object, and must be decimal strings for Integer.parseInt.
							selectedStudentInfo.setC_class(Integer.parseInt(JsonUtils.optString(jo, "c_class")));
							selectedStudentInfo.setClass_id(Integer.parseInt(JsonUtils.optString(jo, "class_id")));
							selectedStudentInfo.setC_grade(Integer.parseInt(JsonUtils.optString(jo, "c_grade")));
						}
					} catch (JSONException e1) {
						// malformed teacher data is skipped
					}

					JSONArray studentJSONArray = getArray(jo, "student");
					if (studentJSONArray != null) {
						List<StudentInfo> studentInfos = new ArrayList<StudentInfo>();
						JSONObject stuObj;
						for (int j = 0; j < studentJSONArray.length(); j++) {
							StudentInfo studentInfo = new StudentInfo();
							stuObj = getArrayItem(studentJSONArray,j);
							studentInfo.setStudent_id(XtUtils.parseInt(JsonUtils.optString(stuObj, "student_id")));
							studentInfo.setName(DeviceUtils.decodeText(JsonUtils.optString(stuObj, "s_name")));
							studentInfo.setIco(JsonUtils.optString(stuObj, "s_ico"));
							studentInfo.setStudentNumber(JsonUtils.optString(stuObj, "s_number"));
							studentInfo.setNickname(JsonUtils.optString(stuObj, "s_nickname"));
							// Only for role "s" is class data read from each student, since those
							// groups carry a teacher and not a class.
							if (role.equals("s")) {
								studentInfo.setClass_id(Integer.parseInt(JsonUtils.optString(stuObj, "class_id")));
								studentInfo.setClassnum(JsonUtils.optString(stuObj, "c_class"));
								studentInfo.setGrade(JsonUtils.optString(stuObj, "c_grade"));
							}
							// s_user_id, s_gender and is_monitor go through Integer.parseInt, so a
							// non-numeric value throws NumberFormatException and ends the whole
							// parse before the callback.
							studentInfo.setUserId(Integer.parseInt(JsonUtils.optString(stuObj, "s_user_id")));
							studentInfo.setGender(Integer.parseInt(JsonUtils.optString(stuObj, "s_gender")));
							studentInfo.setAdd_time(JsonUtils.optString(stuObj, "s_add_time"));
							studentInfo.setBirthday(JsonUtils.optString(stuObj, "s_birthday"));
							studentInfo.setIs_monitor(Integer.parseInt(JsonUtils.optString(stuObj, "is_monitor")));
							studentInfos.add(studentInfo);
						}
						selectedStudentInfo.setmList(studentInfos);
					}
					allInfos.add(selectedStudentInfo);
				}
				result.onResult(0, "");
			}
		}

	}

	/**
	 * Fills the given StudentInfo from the reply's student_info object. As in parseComposition, a
	 * missing object throws JSONException, which is logged, and 0 is still reported with the
	 * object left unchanged. class_id, age and student_id must be decimal strings for
	 * Integer.parseInt.
	 */
	public void parseStudentDetail(JSONObject jsonObject, StudentInfo studentInfo, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONObject jsonObject2 = null;
			try {
				jsonObject2 = jsonObject.getJSONObject("student_info");
				if (jsonObject2 == null) {
					result.onResult(4, "");
					return;
				} else {
					
					studentInfo.setName(DeviceUtils.decodeText(JsonUtils.optString(jsonObject2, "s_name")));
					studentInfo.setClass_id(Integer.parseInt(JsonUtils.optString(jsonObject2, "class_id")));
					studentInfo.setAge(Integer.parseInt(JsonUtils.optString(jsonObject2, "age")));
					studentInfo.setNickname(JsonUtils.optString(jsonObject2, "s_nickname"));
					studentInfo.setGrade(JsonUtils.optString(jsonObject2, "c_grade"));
					studentInfo.setClassnum(JsonUtils.optString(jsonObject2, "c_class"));
					studentInfo.setIco(JsonUtils.optString(jsonObject2, "s_ico"));
					studentInfo.setBirthday(JsonUtils.optString(jsonObject2, "s_birthday"));
					studentInfo.setStudent_id(Integer.parseInt(JsonUtils.optString(jsonObject2, "student_id")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result.onResult(0, "");

		}

	}

	public void acknowledgeDone(JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			result.onResult(0, "");
		}

	}

	/**
	 * Appends one ClassInfo per element of class, including school id and name, class code and
	 * creation date; schoolClasses is not cleared.
	 */
	public void parseClassList(JSONObject jsonObject,
			List<ClassInfo> schoolClasses, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray jsonArray = getArray(jsonObject, "class");
			if (jsonArray == null) {
				result.onResult(4, "");
			} else {
				JSONObject obj;
				for (int i = 0; i < jsonArray.length(); i++) {
					obj = getArrayItem(jsonArray,i);
					ClassInfo currentInfo = new ClassInfo();
					currentInfo.setClass_id(XtUtils.parseInt(JsonUtils.optString(obj, "class_id")));
					currentInfo.setSchool_id(XtUtils.parseInt(JsonUtils.optString(obj, "sch_id")));
					currentInfo.setGrade(XtUtils.parseInt(JsonUtils.optString(obj, "grade")));
					currentInfo.setSchool_name(JsonUtils.optString(obj, "sch_name"));
					currentInfo.setClass_code(JsonUtils.optString(obj, "class_code"));
					currentInfo.setClass_num(XtUtils.parseInt(JsonUtils.optString(obj, "class")));
					currentInfo.setRepeat(XtUtils.parseNumber(JsonUtils.optString(obj, "repeat")));
					currentInfo.setCreate_date(JsonUtils.optString(obj, "create_date"));
					schoolClasses.add(currentInfo);
				}

				result.onResult(0, "");
			}
		}

	}

	/**
	 * Appends one Message per element of news.
	 */
	public void parseMessages(JSONObject jsonObject, List<Message> messages,
			ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONArray messJSONArray = getArray(jsonObject, "news");
			if (messJSONArray == null) {
				result.onResult(4, "");
			} else {
				Message m;
				JSONObject object;
				for (int i = 0; i < messJSONArray.length(); i++) {
					object = getArrayItem(messJSONArray,i);
					m = new Message();

					m.setUid(XtUtils.parseInt(JsonUtils.optString(object, "id")));
					m.setTeacherId(XtUtils.parseInt(JsonUtils.optString(object, "teacher_id")));
					m.setHomeworkId(XtUtils.parseInt(JsonUtils.optString(object, "homework_id")));
					m.setTitle(JsonUtils.optString(object, "title"));
					m.setMessage(JsonUtils.optString(object, "content"));
					m.setType(XtUtils.parseInt(JsonUtils.optString(object, "type")));
					m.setCreateTime(JsonUtils.optString(object, "add_time"));
					
					// The read flag is set true when is_read parses to 0, and completed is set
					// true only when has_finished parses to 1.
					m.setReaded(XtUtils.parseNumber(JsonUtils.optString(object, "is_read")) == 0);
					m.setCompleted(XtUtils.parseNumber(JsonUtils
							.optString(object, "has_finished")) == 1);
					messages.add(m);
				}
				result.onResult(0, "");
			}

		}

	}

	public void acknowledgeAck(JSONObject jsonObject, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			result.onResult(0, "");
		}
	}

	/**
	 * Fills several caller-owned targets from the reply's homework_info object; each of response,
	 * records and scanBooks may be null, and a null one skips its section. All sections still end
	 * with a 0 callback.
	 */
	public void parseHomeworkDetail(JSONObject jsonObject, Homework homework,
			HomeworkResponse response, List<Record> records,
			List<CompositionInfo> scanBooks, ParseCallback result) {
		if (getResultCode(jsonObject, result) == 0) {
			JSONObject homeworkInfoObject;
			JSONObject homeworkObject;

			homeworkInfoObject = getObject(jsonObject, "homework_info");

			// The homework fields are filled only when homework_info holds a homework object.
			homeworkObject = getObject(homeworkInfoObject, "homework");

			if (homeworkObject != null) {
				homework.setUid(XtUtils.parseInt(JsonUtils.optString(homeworkObject, "id")));
				homework.setName(JsonUtils.optString(homeworkObject, "h_title"));
				homework.setContent(JsonUtils.optString(homeworkObject, "h_text"));
				homework.setCreateTime(JsonUtils.optString(homeworkObject, "create_time"));

				JSONArray jsonArray;

				jsonArray = getArray(homeworkObject, "pic");
				if (jsonArray != null) {
					// Image URLs are added to the list the homework already holds; if getImages
					// returns null, no images are stored, so the caller must give the homework a
					// list beforehand.
					if (jsonArray.length() > 0 && homework.getImages() != null) {
						JSONObject mObject;
						for (int j = 0; j < jsonArray.length(); j++) {
							mObject = getArrayItem(jsonArray,j);
							homework.getImages().add(JsonUtils.optString(mObject, "url"));
						}
					}
				}
			}

			if (response != null) {
				JSONObject submitHomework = getObject(homeworkInfoObject,
						"submit_homework");
				if (submitHomework != null) {
					response.setText(JsonUtils.optString(submitHomework, "text"));
					JSONArray jsonArray = getArray(submitHomework, "pic");
					if (jsonArray != null && jsonArray.length() > 0) {
						// The response gets a new image list only when the submitted pic array is
						// non-empty.
						response.setImages(new ArrayList<String>());
						JSONObject mObject;
						for (int j = 0; j < jsonArray.length(); j++) {
							mObject = getArrayItem(jsonArray,j);
							response.getImages().add(JsonUtils.optString(mObject, "url"));
						}
					}
				}
			}

			// Each submitted tape becomes a Record through parseRecord and is appended to records.
			if (records != null) {
				JSONArray submitTapes = getArray(homeworkInfoObject, "submit_tapes");
				if (submitTapes != null && submitTapes.length() > 0) {
					Record record;
					for (int i = 0; i < submitTapes.length(); i++) {
						record = new Record();
						parseRecord(getArrayItem(submitTapes,i), record);
						records.add(record);
					}
				}
			}

			// Each submitted composition becomes a CompositionInfo with id, text, title, type and
			// picture URLs, appended to scanBooks.
			if (scanBooks != null) {
				JSONArray submitComJsonArray = getArray(homeworkInfoObject,
						"submit_composition");
				if (submitComJsonArray != null && submitComJsonArray.length() > 0) {
					JSONObject submitCom;
					JSONArray picJSONArray;
					for (int i = 0; i < submitComJsonArray.length(); i++) {
						CompositionInfo scanBook = new CompositionInfo();
						submitCom = getArrayItem(submitComJsonArray,i);
						scanBook.setId(XtUtils.parseInt(JsonUtils.optString(submitCom, "id")));
						scanBook.setText(JsonUtils.optString(submitCom, "text"));
						scanBook.setTitle(JsonUtils.optString(submitCom, "title"));
						scanBook.setType(JsonUtils.optString(submitCom, "type"));
						picJSONArray = getArray(submitCom, "pic");
						if (picJSONArray != null && picJSONArray.length() > 0) {
							scanBook.setPicture_url(new ArrayList<String>());
							JSONObject mObject;
							for (int j = 0; j < picJSONArray.length(); j++) {
								mObject = getArrayItem(picJSONArray,j);
								scanBook.getPicture_url().add(
										JsonUtils.optString(mObject, "url"));
							}
						}
						scanBooks.add(scanBook);
					}
				}
			}

			result.onResult(0, "");
		}
	}

	/**
	 * Copies the message count and timestamp from the new_message object into momentNews.
	 */
	public void parseMomentNews(JSONObject jsonObject, MomentNewsNum momentNews,
			ParseCallback result) {

		if (getResultCode(jsonObject, result) == 0) {
			JSONObject newMessage = getObject(jsonObject, "new_message");
			momentNews.setNum(XtUtils.parseInt(JsonUtils.optString(newMessage, "message_num")));
			momentNews.setTimesTamp(JsonUtils.optString(newMessage, "timestamp"));
			result.onResult(0, "");

		}

	}

	/**
	 * Fills resultModel with the result object's timestamp, the viewing user and a list of
	 * moments, each with its author, text, pictures, composition, likes and comments. An empty
	 * timestamp, a default user and an empty moment list are stored when the result object is
	 * missing. The viewing user's id and teacher flag decide each moment's liked and followed
	 * flags.
	 */
	public void parseMomentAlbum(JSONObject jsonObject,
			MomentAlbumRequestInfo resultModel, int roleType, ParseCallback result) {
		String timestamp = "";

		if (getResultCode(jsonObject, result) == 0) {
			JSONObject resultObject = getObject(jsonObject, "result");
			if (resultObject != null) {
				timestamp = JsonUtils.optString(resultObject, "timestamp");
			}
			resultModel.setTimesTamp(timestamp);

			UserInfoInMoment userInfoInMoment = new UserInfoInMoment();
			if (resultObject != null) {
				JSONObject personInfo = getObject(resultObject, "personal_info");
				if (personInfo != null) {
				    // A type of "_t" marks a teacher, and any other value marks a non-teacher.
				    userInfoInMoment.setTeacher(JsonUtils.optString(personInfo, "type").equals("_t"));
					userInfoInMoment.setId(XtUtils.parseInt(JsonUtils.optString(personInfo,"id")));
					userInfoInMoment.setUserName(JsonUtils.optString(personInfo,"nick_name"));
					userInfoInMoment.setUserGender(XtUtils.parseInt(JsonUtils.optString(personInfo, "gender")));
					userInfoInMoment.setUserClass(JsonUtils.optString(personInfo, "class"));
					userInfoInMoment.setUserGrade(JsonUtils.optString(personInfo, "grade"));
					userInfoInMoment.setUserIcon(JsonUtils.optString(personInfo,"ico"));
				} else {
					// Without personal_info, the logged-in teacher or student stored locally
					// stands in, chosen by comparing roleType with the RoleType values; any other
					// roleType leaves the default user.
					dataControl = new XtUserDataControl(context);
					if (roleType == RoleType.TEACHER.getValue()) {

						TeacherInfo loginTeacher = dataControl.getLoginTeacher();
						userInfoInMoment.setId(XtUtils.parseInt(loginTeacher.getTeacher_id()));
						userInfoInMoment.setUserName(loginTeacher.getName());
						userInfoInMoment.setTeacher(true);
					} else if (roleType == RoleType.STUDENT.getValue()) {
						StudentInfo loginStudent = dataControl.getLoginStudent();
						userInfoInMoment.setId(loginStudent.getStudent_id());
						userInfoInMoment.setUserName(loginStudent.getName());
						userInfoInMoment.setUserGender(loginStudent.getGender());
						userInfoInMoment.setTeacher(false);
						userInfoInMoment.setUserGrade(loginStudent.getGrade());
						userInfoInMoment.setUserClass(loginStudent.getClassnum());
					}
				}
			}
			resultModel.setUserInfoInMoment(userInfoInMoment);

			List<CommonMoment> commonMoments = new ArrayList<CommonMoment>();
			if (resultObject != null) {
				JSONArray informations = getArray(resultObject, "informations");
				if (informations != null && informations.length() > 0) {
					JSONObject infoObject;
					for (int i = 0; i < informations.length(); i++) {
						CommonMoment commonMoment = new CommonMoment();
						infoObject = getArrayItem(informations,i);
						// A null item ends the method at once: the moment list is never set on
						// resultModel and no callback is made. The same holds for null praise and
						// comment entries below.
						if (infoObject == null) {
							return;
						}
						commonMoment.setId(XtUtils.parseInt(JsonUtils.optString(infoObject,"informations_id")));
						commonMoment.setMomentType(XtUtils.parseInt(JsonUtils.optString(infoObject,"informations_type")));
						commonMoment.setPublishTime(JsonUtils.optString(infoObject,"info_time"));
						// collected is true only when collection_status parses to 1, and deleted
						// only when info_status is exactly "_delete".
						commonMoment.setCollected(XtUtils.parseInt(JsonUtils.optString(infoObject,"collection_status")) == 1);
						commonMoment.setDeleted(JsonUtils.optString(infoObject,"info_status").equals("_delete"));
						UserInfoInMoment infoUser = new UserInfoInMoment();

						infoUser.setTeacher(JsonUtils.optString(infoObject,"info_type").equals("_t"));
						infoUser.setId(XtUtils.parseInt(JsonUtils.optString(infoObject, "info_id")));
						infoUser.setUserName(JsonUtils.optString(infoObject, "info_nick_name"));
						infoUser.setUserIcon(JsonUtils.optString(infoObject,"info_ico"));
						infoUser.setUserGender(XtUtils.parseInt(JsonUtils.optString(infoObject, "info_gender")));
						commonMoment.setUserInfoInMoment(infoUser);
						// Moment text and comment text are passed through HtmlUtils.decode, while
						// names and URLs are stored as received.
						commonMoment.setMomentText(HtmlUtils.decode(JsonUtils.optString(infoObject, "info_content")));

						JSONArray infoPictures = getArray(infoObject, "info_pictures");
						List<String> stringPictures = new ArrayList<String>();
						if (infoPictures != null && infoPictures.length() > 0) {
							String stringPicture;
							for (int j = 0; j < infoPictures.length(); j++) {
								try {
									// Picture entries are read as plain strings; an entry that
									// fails with JSONException is logged and skipped.
									stringPicture = (String) infoPictures.get(j);
									stringPictures.add(stringPicture);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						commonMoment.setImages(stringPictures);

						// Every moment gets a CompositionInfo, which stays empty when
						// info_composition is absent.
						CompositionInfo compositionInfo = new CompositionInfo();
						JSONObject infoComposition = getObject(infoObject, "info_composition");
						if (infoComposition != null) {
							compositionInfo.setId(XtUtils.parseInt(JsonUtils.optString(infoComposition,"composition_id")));
							compositionInfo.setTitle(JsonUtils.optString(infoComposition,"composition_title"));
							compositionInfo.setType(JsonUtils.optString(infoComposition, "composition_type"));
							compositionInfo.setText(JsonUtils.optString(infoComposition,"composition_text"));
							JSONArray compositionPic = getArray(infoComposition,
									"composition_picture");
							ArrayList<String> compositionPictures = new ArrayList<String>();
							if (compositionPic != null && compositionPic.length() > 0) {
								for (int k = 0; k < compositionPic.length(); k++) {
									try {
										compositionPictures.add((String) compositionPic.get(k));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							compositionInfo.setPicture_url(compositionPictures);
						}
						commonMoment.setCompositionInfo(compositionInfo);

						List<UserInfoInMoment> likedUsers = new ArrayList<UserInfoInMoment>();
						JSONArray praiseInfos = getArray(infoObject, "info_praise_info");
						if (praiseInfos != null && praiseInfos.length() > 0) {
							JSONObject praiseObject;
							for (int j = 0; j < praiseInfos.length(); j++) {
								praiseObject = getArrayItem(praiseInfos,j);
								if (praiseObject == null) {
									return;
								}
								UserInfoInMoment user = new UserInfoInMoment();
								user.setId(XtUtils.parseInt(JsonUtils.optString(
										praiseObject, "praise_user_id")));
								user.setTeacher(JsonUtils.optString(praiseObject, "praise_user_type").equals("_t"));
								user.setUserName(JsonUtils.optString(
										praiseObject, "praise_nick_name"));
								// A moment is liked when a praiser matches the viewing user on
								// both id and teacher flag; for example, viewer id 12 as a teacher
								// matches a praiser with id 12 and type "_t", but not one with id
								// 12 and any other type.
								if (userInfoInMoment.getId() == user.getId() && userInfoInMoment.isTeacher() == user.isTeacher()) {
									commonMoment.setLiked(true);
								}
								likedUsers.add(user);
							}
						}
						commonMoment.setLikedUsers(likedUsers);

						List<CommonMoment.Comments> commentList = new ArrayList<CommonMoment.Comments>();

						JSONArray commentInfos = getArray(infoObject, "info_comment_info");
						if (commentInfos != null && commentInfos.length() > 0) {
							JSONObject commentObject;
							for (int j = 0; j < commentInfos.length(); j++) {
								commentObject = getArrayItem(commentInfos,j);
								if (commentObject == null) {
									return;
								}

								CommonMoment.Comments comment = new CommonMoment.Comments();
								UserInfoInMoment user = new UserInfoInMoment();
								user.setId(XtUtils.parseInt(JsonUtils.optString(
										commentObject, "comment_user_id")));
								user.setTeacher(JsonUtils.optString(commentObject, "comment_user_type").equals("_t"));
								user.setUserName(JsonUtils.optString(
										commentObject, "comment_nick_name"));
								// The same id and role match against a commenter sets the moment's
								// followed flag.
								if (userInfoInMoment.getId() == user.getId() && userInfoInMoment.isTeacher() == user.isTeacher()) {
									commonMoment.setFollowed(true);
								}
								comment.setCommentUser(user);
								comment.setCommentId(XtUtils.parseInt(JsonUtils.optString(commentObject, "comment_id")));
								comment.setCommentContent(HtmlUtils.decode(JsonUtils.optString(commentObject, "comment_content")));
								comment.setCommentTime(JsonUtils.optString(commentObject, "comment_time"));
								commentList.add(comment);
							}
						}
						commonMoment.setComments(commentList);
						commonMoments.add(commonMoment);
					}
				}
			}
			// Reached only when no null item cut the loop short.
			resultModel.setCommonMomentList(commonMoments);
			result.onResult(0, "");
		}
	}

	/**
	 * Marker values for the type field of a unit element; parseUnits compares each element's type
	 * against lessonMarker.
	 */
	public class UnitTypes {
	    public static final String unitMarker = "_isUnit";
	    public static final String lessonMarker = "_isLesson";
	}

}
