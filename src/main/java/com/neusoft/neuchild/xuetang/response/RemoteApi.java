/*
 * Builds and queues the app's HTTP calls to its school backend: each public method turns its
 * arguments into a URL path or a JSON body, wraps that in a Volley JsonObjectRequest and hands it
 * to RequestManager under this object's requestTag, so cancelAll can drop them together. Nothing
 * is returned directly. On success the JSON reply goes to a ResponseParser method, usually
 * together with a caller-supplied holder object or list and a ResultListener around the caller's
 * RankCallback. Network failures reach the same callback through NetRequest.VolleyErrorListener.
 * Most methods only format a request, but fetchUserData, fetchClassTeacherInfo and fetchExpandInfo
 * also read the logged-in student or teacher from XtUserDataControl.
 */
package com.neusoft.neuchild.xuetang.response;

import android.content.Context;

import com.neusoft.neuchild.net.NetRequest;
import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.net.parser.BaseParser;
import com.neusoft.neuchild.net.manager.RequestManager;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.HtmlUtils;
import com.neusoft.neuchild.utils.LogUtil;
import com.neusoft.neuchild.xuetang.data.CityInfo;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.Comments;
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
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.common.RoleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every public request method is synchronized on this instance, but the lock only covers building
 * and enqueuing the request. The response listener runs later, after the method has returned, so
 * parsing happens outside the lock and callers must read result holders from the callback, not
 * right after the call.
 */
public class RemoteApi extends NetRequest {
    /**
     * Overwritten with a fresh XtUserDataControl on each call to fetchClassTeacherInfo or
     * fetchExpandInfo; it is not set up in the constructor.
     */
    private XtUserDataControl userDataControl;

    /**
     * Used as the log tag when the moment/album responses are dumped to the debug log.
     */
    public final String logTag = RemoteApi.class.getSimpleName();

    /**
     * One parser per RemoteApi, built from the same Context; every success listener in this class
     * routes its response through it.
     */
    private ResponseParser dataParser;

    /**
     * Kept so that XtUserDataControl can be built on demand to look up the logged-in user.
     */
    private Context context;

    /**
     * Only set by fetchExpandInfo, which reads it to fill the birthday path segment; a later call
     * replaces it.
     */
    private StudentInfo loginStudent;

    /**
     * Only set by fetchClassTeacherInfo, where whether it is null decides which URL shape is sent.
     */
    private TeacherInfo loginTeacher;

    /**
     * Single-letter type codes sent as the "type" field of comment requests. In this class only
     * replyType is tested, in submitComment, where it triggers HTML encoding of the content.
     */
    public static class  CommentType{
        public static final String teacherType = "t";
        public static final String commentType = "c";
        public static final String replyType = "r";
    }

    /**
     * The tag given here groups every request this instance sends; the Context must outlive the
     * instance because the parser and the user-data lookups keep using it.
     */
    public RemoteApi(Context ctx, Object tag) {
        super(tag);
        this.context = ctx;
        // The parser is created once here, so every request from this instance shares it.
        this.dataParser = new ResponseParser(this.context);
        // requestTag is the field every addRequest call in this class uses, and cancelAll cancels
        // by it, so it must be set before any request is sent.
        this.requestTag = tag;
    }

    /** 取消本对象发出的所有请求 */
    public void cancelAll() {
        // Cancellation is by tag only. Requests already delivered to their listener are not
        // undone; only those RequestManager still holds under requestTag are affected.
        RequestManager.cancelAll(this.requestTag);
    }

    /**
     * For type "s" the student id is appended when known, preferring the studentId argument and
     * falling back to the logged-in student. Any other type sends only type and user id. The
     * reply, with the same type, goes to saveRegistration on the given dataControl.
     */
    public synchronized void fetchUserData( final XtUserDataControl dataControl,final String type,String userId, String studentId, RankRequest.RankCallback callback ) {
        // A new XtUserDataControl is built just for this lookup; the userDataControl field is left
        // untouched here.
        StudentInfo studentInfo = new XtUserDataControl(context).getLoginStudent();
        String urlPath;
        // type must be non-null, since equals is called on it. Example: type "s", userId "12",
        // studentId "34" gives "/type/s/user_id/12/student_id/34".
        if(type.equals("s")){
            String studentIdStr = "";
            // An explicit, non-empty studentId wins over the logged-in student, so callers can ask
            // about a student other than the current one.
            if(studentId != null && studentId.length() > 0){
                studentIdStr = studentId;
                urlPath = "/type/" + type + "/user_id/" + userId+"/student_id/" + studentIdStr;
            }else{
                // This is the fallback when no studentId is passed; the logged-in student's id is
                // concatenated into a string and used only if this check passes.
                if(studentInfo != null && studentInfo.getStudent_id() + "" != null && studentInfo.getStudent_id()+"".length() > 0){
                    studentIdStr = studentInfo.getStudent_id()+"";
                    urlPath = "/type/" + type + "/user_id/" + userId+"/student_id/" + studentIdStr;
                }else{
                    // With no studentId argument and no usable logged-in student, the request
                    // carries just type and user id, the same shape as non-student types.
                    urlPath = "/type/" + type + "/user_id/" + userId;
                }

            }
        }else{
            // Example for a non-student type: type "t", userId "12" gives "/type/t/user_id/12".
            urlPath = "/type/" + type + "/user_id/" + userId;
        }


        // The explicit null body with Method.GET means all parameters travel in the path segments
        // built above.
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.USER_DATA+urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // type is captured as final so the parser learns which role the reply
                        // belongs to.
                        dataParser.saveRegistration(dataControl, response, type,new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        // Queued under requestTag, so cancelAll on this instance also stops this request.
        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Example: studentId 8 requests STUDENT_COMPOSITIONS + "/student_id/8"; the caller's list is
     * handed to parseCompositions with the reply.
     */
    public synchronized void fetchCompositionsByStudent(final List<CompositionInfo> compositions, int studentId, RankRequest.RankCallback callback) {
        String urlPath = "/student_id/" + studentId  ;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.STUDENT_COMPOSITIONS + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The compositions list is passed by reference and only touched when the
                        // response arrives, after this method has returned.
                        dataParser.parseCompositions( compositions, response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * The path spells the user segment "userid" and also carries composition id and identity.
     * Example: userId 3, identity 1, id 9 gives "/userid/3/composition_id/9/identity/1".
     */
    public synchronized void fetchComposition(final CompositionInfo composition, int userId,int identity,int id,RankRequest.RankCallback callback){
        String urlPath = "/userid/" + userId + "/composition_id/" + id + "/identity/" + identity;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.COMPOSITION + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseComposition(composition, response, new ResultListener(callback));
                    }
                },
                new NetRequest.VolleyErrorListener(callback)
        );
        RequestManager.addRequest( request, this.requestTag );

    }

    /**
     * Fetches comments on one target. type is sent in the path and also passed to parseComments,
     * so the parser sees the same type code that was requested.
     */
    public synchronized void fetchComments(final List<Comments> comments,final String type,final int targetId , RankRequest.RankCallback callback) {
        String urlPath = "/target_id/" + targetId + "/type/" + type ;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.COMMENTS + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // comments is handed over together with type; nothing reads the list
                        // before this callback runs.
                        dataParser.parseComments( comments,type, response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Sent as a JSON body. Optional fields use sentinels: commentId -1 leaves out comment_id, and
     * remove false leaves out "remove". roleType must be non-null because its identity is read
     * unconditionally.
     */
    public synchronized void submitComment( String type,String targetId,String content,
                                            int observerUserId,RoleType roleType,int commentId,boolean remove
    , RankRequest.RankCallback callback
    ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "type", type );
        params.put( "target_id", targetId );
        // Only reply-type content is passed through HtmlUtils.encode before sending; teacher and
        // comment types go out as given. The constant is on the left, so a null type just skips
        // encoding.
        if(CommentType.replyType.equals(type)){
            content = HtmlUtils.encode(content);
        }
        params.put( "content", content );
        params.put( "observer_user_id", observerUserId + "" );
        params.put( "identity", roleType.getIdentity() + "" );
        // -1 marks "no comment id"; any other value, including 0, is sent as a string.
        if(commentId != -1){
            params.put( "comment_id", commentId +"" );
        }

        // A true remove is sent as the string "1"; false is expressed by leaving the key out.
        if(remove){
            params.put("remove", "1");
        }

        // No method argument is given. Volley's JsonObjectRequest then chooses POST because the
        // body is non-null, so the map above is sent as the JSON body.
        JsonObjectRequest request = new JsonObjectRequest(
                ApiUrls.SUBMIT_COMMENT,
                new JSONObject( params ),
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // acknowledge receives only the response and the listener, so no caller
                        // object is filled from this reply.
                        dataParser.acknowledge( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * All values are stringified before going into the map, so numbers reach the server as JSON
     * strings, e.g. targetId 15 becomes "15".
     */
    public synchronized void toggleLike( String type,int targetId,int remove,int identity,int userId , RankRequest.RankCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("target_id", "" + targetId);
        // Only remove == 1 is forwarded. Any other value, such as 0 or 2, is dropped, and the
        // request is sent as a plain like.
        if(remove == 1){
            params.put("remove", "" + remove);
        }
        params.put("identity", "" + identity);
        params.put("user_id", "" + userId);

        // Method.POST is given explicitly here, unlike submitComment, which relies on Volley
        // choosing POST from the non-null body.
        JsonObjectRequest request = new JsonObjectRequest(
                Method.POST,
                ApiUrls.LIKE,
                new JSONObject( params ),
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.acknowledge( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Example: studentId 4, type "c", targetId 20 gives "/target_id/20/type/c/student_id/4". The
     * reply goes to acknowledge, so the result arrives only through the callback.
     */
    public synchronized void fetchTargetStudentRecord( int studentId,String type,int targetId, RankRequest.RankCallback callback) {
        String urlPath = "/target_id/" + targetId + "/type/" + type + "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.TARGET_RECORD + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.acknowledge( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * One path segment, e.g. compositionId 11 gives "/composition_id/11". No holder object is
     * given, so the result reaches the caller only through the callback.
     */
    public synchronized void fetchCompositionDetail( int compositionId, RankRequest.RankCallback callback) {
        String urlPath = "/composition_id/" + compositionId ;
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.COMPOSITION_DETAIL + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.acknowledge( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * The filter is a JSON body; limit and offset are stringified, e.g. limit 20 and offset 40 go
     * out as "20" and "40".
     */
    public synchronized void searchSchools( final List<Schools> schools, String city,String searchKey,int limit,int offset,RankRequest.RankCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        // A null searchKey omits search_key entirely. An empty string is still sent as an empty
        // value.
        if(searchKey != null){
            params.put("search_key", searchKey);
        }

        JSONObject jsonObject = new JSONObject( params );

        // As in submitComment, the method is left to Volley, which picks POST because jsonObject
        // is non-null.
        JsonObjectRequest request = new JsonObjectRequest(
                ApiUrls.SCHOOLS,
                jsonObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseSchools(schools, response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Takes no parameters beyond the output list and callback; the caller's list is handed to
     * parseCities together with the reply.
     */
    public synchronized void fetchCities( final List<CityInfo> cities, RankRequest.RankCallback callback) {

        // POST is forced even though the body is null, unlike the other no-body requests in this
        // class, which use GET.
        JsonObjectRequest request = new JsonObjectRequest(
                Method.POST,
                ApiUrls.CITIES,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dataParser.parseCities( cities, response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * grade 0 means "all grades" and leaves the grade segment out. Example: schoolId 10 with grade
     * 0 gives "/sch_id/10"; with grade 3 it gives "/sch_id/10/grade/3".
     */
    public synchronized void fetchClassesBySchool( final List<ClassInfo> classes, int schoolId, int grade ,  RankRequest.RankCallback callback) {
        String urlPath ;

        if(grade == 0){
            urlPath = "/sch_id/"+schoolId;
        }else{
            urlPath = "/sch_id/"+schoolId+"/grade/"+grade;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.SCHOOL_CLASSES+urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseClasses( classes, response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Both ids are strings and are appended as given, with no encoding, so they must already be
     * path-safe.
     */
    public synchronized void fetchStudentClass(String studentId , String classId , RankRequest.RankCallback callback) {
        String urlPath = "/student_id/" + studentId + "/class_id/" + classId ;
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.STUDENT_CLASS + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.acknowledge( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Same shape as fetchStudentClass but under TEACHER_CLASS with a teacher_id segment; ids are
     * appended unencoded.
     */
    public synchronized void fetchTeacherClass(String teacherId , String classId , RankRequest.RankCallback callback) {
        String urlPath = "/teacher_id/" + teacherId + "/class_id/" + classId ;
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.TEACHER_CLASS + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.acknowledge( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * classId is compared with "-1" by string equality, so it must be non-null. "-1" drops the
     * class segment. name is URL-encoded through DeviceUtils, but birthday is appended as passed.
     */
    public synchronized void updateStudentInfo(final StudentInfo student,String classId , int userId , String name , String birthday , RankRequest.RankCallback callback) {
        String urlPath = "";
        // Example: classId "-1", userId 5, name "Amy" and a birthday b give
        // "/user_id/5/name/Amy/birthday/" followed by b. Any other classId is placed in front as
        // "/class_id/<id>".
        if(classId.equals("-1")){
            urlPath = "/user_id/" + userId + "/name/" + DeviceUtils.urlEncode(name) + "/birthday/"+ birthday ;
        }else{
            urlPath = "/class_id/" + classId + "/user_id/" + userId + "/name/" + DeviceUtils.urlEncode(name) + "/birthday/"+ birthday ;
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.STUDENT_INFO + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is parsed into the caller's StudentInfo via parseStudentId.
                        dataParser.parseStudentId(student, response, new ResultListener(callback));
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * classId is a string and studentId an int; both are appended unencoded. The caller's list is
     * given to parseStudentHomeworks.
     */
    public synchronized void fetchStudentHomework( final List<StudentHomeWork> homeworks , int studentId , String classId , RankRequest.RankCallback callback) {
        String urlPath = "/class_id/" + classId  + "/student_id/" + studentId;


        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.STUDENT_HOMEWORK + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseStudentHomeworks( homeworks , response,new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * With no teacher logged in, the path carries the URL-encoded name. With a teacher logged in,
     * the name argument is ignored and the stored teacher id is appended instead.
     */
    public synchronized void fetchClassTeacherInfo( String schoolId ,int userId,String name, String birthday, int classNo,int grade , RankRequest.RankCallback callback) {
        // Refreshes the shared fields on every call, so the login state is read at send time, not
        // at construction.
        userDataControl = new XtUserDataControl(context);
        loginTeacher = userDataControl.getLoginTeacher();
        String urlPath = "";
        // Example without a logged-in teacher: schoolId "2", userId 5, name "Li", classNo 1, grade
        // 3 gives "/user_id/5/name/Li/sch_id/2/class/1/grade/3".
        if(loginTeacher == null){
            urlPath = "/user_id/" + userId + "/name/" + DeviceUtils.urlEncode(name) + "/sch_id/" + schoolId + "/class/" + classNo + "/grade/" + grade ;
        }else{
            // With a teacher logged in, the name segment is replaced by a trailing
            // "/teacher_id/<id>" segment.
            urlPath = "/user_id/" + userId  + "/sch_id/" + schoolId + "/class/" + classNo + "/grade/" + grade + "/teacher_id/" + loginTeacher.getTeacher_id();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.CLASS_TEACHER + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // parseClassCode receives only the response, so the outcome comes back
                        // solely through the callback.
                        dataParser.parseClassCode( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * A positive classId selects the class-based path. Zero or a negative id switches to the
     * logged-in student's birthday, which requires a student to be logged in at that point.
     */
    public synchronized void fetchExpandInfo(final List<ExpandInfo> rankInfos, final List<List<ExpandInfo>> rankInfoCompositions , final int classId , RankRequest.RankCallback callback) {

        userDataControl = new XtUserDataControl(context);
        loginStudent = userDataControl.getLoginStudent();
        String urlPath = "";
        // Example: classId 6 gives "/class_id/6". Any value of 0 or below, e.g. 0, uses the
        // birthday path instead.
        if(classId > 0){
            urlPath = "/class_id/" + classId;
        }else{
            // Birthday is appended as returned by the stored student, without URL encoding.
            urlPath = "/birthday/" + loginStudent.getBirthday();
        }

        String url = ApiUrls.EXPAND_INFO + urlPath;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Both the flat list and the list of lists are handed to
                        // parseRecommendations; the parser receives the response before the lists,
                        // unlike most calls here.
                        dataParser.parseRecommendations( response, rankInfos, rankInfoCompositions, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Only schoolYear is URL-encoded; category and studentId are appended as given. terms and
     * lessons are the two output holders passed to parseUnits.
     */
    public synchronized void fetchLessons(final String schoolYear , final List<Lesson> terms , final List<List<Lesson>> lessons , final int studentId , String category , RankRequest.RankCallback callback) {

        String cat = category;

        // Example: category "a", studentId 7 and school year s give LESSONS +
        // "/category/a/student_id/7/schoolyear/" followed by the encoded s.
        String url = ApiUrls.LESSONS + "/category/" + cat + "/student_id/" + studentId + "/schoolyear/" + DeviceUtils.urlEncode(schoolYear);

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dataParser.parseUnits( response, terms, lessons, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Differs from the other fetches by wrapping the callback in an inline ParseCallback instead
     * of a ResultListener.
     */
    public synchronized void fetchStudentSummary(final int studentId, RankRequest.RankCallback callback) {
        String url = ApiUrls.STUDENT_SUMMARY + "/student_id/" + studentId;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // parseNumber reports a state code and message, which are forwarded
                        // unchanged to the caller.
                        dataParser.parseNumber( response, new BaseParser.ParseCallback() {
                            @Override
                            public void onResult(int state, String msg) {
                                // The success path tolerates a null callback and simply skips
                                // notification. The error path still passes callback to
                                // VolleyErrorListener.
                                if(callback != null){
                                    callback.onResult( state , msg );
                                }
                            }
                        } );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /** 获取学生单个课本的数据 */
    public synchronized void fetchRecord(String studentId, String lessonId , Record record, RankRequest.RankCallback callback) {
        // Both ids are strings appended unencoded. Example: studentId "4", lessonId "12" gives
        // RECORDS + "/student_id/4/lessons_id/12"; the single Record is filled through parseTape.
        String url = ApiUrls.RECORDS + "/student_id/" + studentId + "/lessons_id/" + lessonId;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseTape( response, record, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /** 获取学生所有课本的数据 */
    public synchronized void fetchRecords(String studentId, final List<Record> records, RankRequest.RankCallback callback) {
        // Same RECORDS endpoint as fetchRecord but without the lesson segment, and the reply goes
        // to parseTapes with the caller's list.
        String url = ApiUrls.RECORDS + "/student_id/" + studentId ;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dataParser.parseTapes( response,records, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * A null array queues nothing and never calls the callback, so callers waiting on it must
     * handle that case themselves.
     */
    public synchronized void fetchTapes(int[] lessonId, RankRequest.RankCallback callback) {
        // Only the null check guards the request; an empty array still sends a request, with an
        // empty id segment.
        if(lessonId != null){

            // Joins the ids with "|" as the separator; the whole joined string is then URL-encoded
            // as one path segment.
            StringBuilder ids = new StringBuilder();

            // Example: {3, 5, 9} builds "3|5|9"; a single id {3} builds "3", with no separator.
            for(int i = 0 ; i < lessonId.length ; i++){
                ids.append(lessonId[i]);
                // The separator is skipped after the last element so the string does not end in
                // "|".
                if(i < lessonId.length - 1){
                    ids.append("|");
                }
            }

            // URL-encoding is applied after joining, so the "|" separators are encoded along with
            // the digits.
            String url = ApiUrls.TAPES + "/tapes_id/" + DeviceUtils.urlEncode(ids.toString());

            JsonObjectRequest request = new JsonObjectRequest(
                    Method.GET,
                    url,
                    (JSONObject) null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // checkResult gets no holder object; callers learn the outcome only
                            // through the callback.
                            dataParser.checkResult( response, new ResultListener( callback ) );
                        }
                    },
                    new NetRequest.VolleyErrorListener( callback )
            );

            RequestManager.addRequest( request, this.requestTag );
        }
    }

    //老师获取作业进度
    public synchronized void fetchTeacherHomeworkProgress( int teacherId,
                                       int page,
                                       List<HomeworkProgress> homeworkResponses,
                                       RankRequest.RankCallback callback ) {

        // page is sent as a path value, e.g. teacherId 2, page 1 gives HOMEWORK +
        // "/teacher_id/2/page/1". This shares the HOMEWORK endpoint with fetchStudentHomeworkList,
        // which uses different segments.
        String urlPath = "/teacher_id/" + teacherId + "/page/" + page;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
            ApiUrls.HOMEWORK + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseHomeworkProgress(response, homeworkResponses, new ResultListener(callback));
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );
        RequestManager.addRequest( request, this.requestTag );
    }

    //布置作业：老师（isTeacher 1）或值日班长（2，studentId）
    public synchronized void assignHomework( int teacherId, int isTeacher, int studentId, String name, String content,
                                             RankRequest.RankCallback callback ) {
        // All values are stored as strings, so numbers reach the server as JSON strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put( "teacher_id", teacherId + "" );
        params.put( "is_teacher", isTeacher + "" );
        // -1 means no student id; a teacher assignment normally passes -1 so that student_id is
        // omitted.
        if(studentId != -1){
            params.put( "student_id", studentId + "" );
        }
        params.put( "h_title", name );
        params.put( "h_text", content );

        JsonObjectRequest request = new JsonObjectRequest(
                Method.POST,
                ApiUrls.ASSIGN_HOMEWORK,
                new JSONObject( params ),
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.acknowledge( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );
        RequestManager.addRequest( request, this.requestTag );
    }

    //获取学生作业列表
    public synchronized void fetchStudentHomeworkList( int studentId,
                                       int classId,
                                       List<Homework> homeworkResponses,
                                       RankRequest.RankCallback callback ) {

        // Same HOMEWORK endpoint as the teacher progress call, but keyed by class and student.
        // Example: classId 6, studentId 4 gives "/class_id/6/student_id/4".
        String urlPath = "/class_id/" +classId+"/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.HOMEWORK + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );
        RequestManager.addRequest( request, this.requestTag );
    }

    //获取作业状态
    public synchronized void fetchHomeworkStatus(String homeworkId,
                                                  List<HomeworkStatusInfo> homeworkstatus,
                                                  RankRequest.RankCallback callback ) {
        // homeworkId is a single string passed through DeviceUtils.urlEncode, so it can carry a
        // composite id string as one path segment.
        String urlPath = "/homework_id_str/" +DeviceUtils.urlEncode(homeworkId);


        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.HOMEWORK_STATUS + urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseHomeworkStatus(  response,homeworkstatus, new ResultListener(callback) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );
        RequestManager.addRequest( request, this.requestTag );
    }

    //学生列表
    public synchronized void fetchStudentList(final String type,int classId,int teacherId,final List<StudentListInfo> homeworkstatus,
                                                 RankRequest.RankCallback callback ) {

        // Starts empty, but both branches below overwrite it.
        String urlPath ="";
        // Only "t" selects the teacher path; every other type, including "s", falls back to the
        // class path. type must be non-null and is also passed to parseStudentList.
        if(type.equals("t")){
            urlPath = "/teacher_id/"+teacherId;
        }else{
            urlPath = "/class_id/"+classId;
        }


        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.STUDENT_LIST +urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseStudentList(type, response, homeworkstatus, new ResultListener(callback));
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );
        RequestManager.addRequest( request, this.requestTag );
    }

    //获取学生详细信息
    public synchronized void fetchStudentDetail( final int studentId,final StudentInfo studentInfo,
                                                 RankRequest.RankCallback callback ) {

        // Example: studentId 4 gives STUDENT_DETAIL + "/student_id/4"; the caller's StudentInfo is
        // passed to parseStudentDetail.
        String urlPath ="/student_id/"+studentId;


        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.STUDENT_DETAIL +urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseStudentDetail( response, studentInfo, new ResultListener(callback) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );
        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Checks a student/class pair: studentId 4 and classId 6 give "/student_id/4/class_id/6"; the
     * reply is only acknowledged.
     */
    public synchronized void fetchStudentInClass(int studentId, int classId, RankRequest.RankCallback callback) {
        String urlPath ="/student_id/"+studentId+"/class_id/"+classId;
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                ApiUrls.STUDENT_IN_CLASS +urlPath,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.acknowledge( response, new ResultListener(callback) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );
        RequestManager.addRequest( request, this.requestTag );
    }

    //学生信息修改
    public synchronized void updateStudentProfile(int student_id,String nickname, String birthday,int gender, RankRequest.RankCallback callback){
        // Only one field is updated per call, chosen in priority order: a non-empty nickname
        // first, then a non-empty birthday, then gender unless it is -1.
        String urlPath = null;
        // Example: empty nickname, empty birthday and gender 1 give "/student_id/5/gender/1". If a
        // nickname is also given, gender is not sent.
        if(!DeviceUtils.isEmpty(nickname)){
            urlPath = "/student_id/"+student_id+"/name/"+ DeviceUtils.urlEncode(nickname);
        }else if(!DeviceUtils.isEmpty(birthday)){
            urlPath = "/student_id/"+student_id+"/birthday/"+birthday;
        }else if(gender != -1){
            urlPath = "/student_id/"+student_id+"/gender/"+gender;
        }
        String url = ApiUrls.UPDATE_STUDENT+urlPath;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dataParser.acknowledge(jsonObject, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    //老师名字修改
    public synchronized void updateTeacherName(int teacherId,String name,RankRequest.RankCallback callback){
        // The name is URL-encoded and appended after the teacher id, e.g. teacherId 3 gives
        // UPDATE_TEACHER_NAME + "/teacher_id/3/name/" followed by the encoded name.
        String url = ApiUrls.UPDATE_TEACHER_NAME+"/teacher_id/"+teacherId+"/name/"+ DeviceUtils.urlEncode(name);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dataParser.acknowledge(jsonObject, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * All five ids are appended in a fixed order: teacher, class, school, class number, grade.
     */
    public synchronized void fetchTeacherClassGrade(int teacherId,int classId,int schoolId,int classNo,int grade,RankRequest.RankCallback callback){
        String url = ApiUrls.TEACHER_CLASS_GRADE+"/teacher_id/"+teacherId+"/class_id/"+classId+"/sch_id/"
                +schoolId+"/class/"+classNo+"/grade/"+grade;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Uses acknowledgeSave rather than plain acknowledge, unlike the neighbouring
                // calls.
                dataParser.acknowledgeSave(jsonObject, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * studentId is a string here, unlike fetchStudentInClass, and is appended unencoded after the
     * class id.
     */
    public synchronized void fetchClassStudent(int classId,String studentId,RankRequest.RankCallback callback){
        String url = ApiUrls.CLASS_STUDENT+"/class_id/"+classId+"/student_id/"+studentId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dataParser.acknowledge( jsonObject, new ResultListener(callback) );
            }
        }, new NetRequest.VolleyErrorListener( callback ));
        RequestManager.addRequest( jsonObjectRequest, this.requestTag );
    }

    /**
     * Sends to REMOVE_MEMBER. Type "s" sends only student and class; any other type also appends
     * teacher_id. type must be non-null.
     */
    public synchronized void fetchStudentClassTeacher(String type,int teacherId,int studentId,int classId,RankRequest.RankCallback callback){
        String urlPath ="";
        // Example: type "s", studentId 4, classId 6 gives "/student_id/4/class_id/6"; type "t"
        // with teacherId 2 adds "/teacher_id/2".
        if(type.equals("s")){
            urlPath="/student_id/"+studentId+"/class_id/"+classId;
        }else{
            urlPath="/student_id/"+studentId+"/class_id/"+classId+"/teacher_id/"+teacherId;
        }
        // The endpoint is REMOVE_MEMBER, whatever the method's name suggests.
        String url = ApiUrls.REMOVE_MEMBER+urlPath;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dataParser.acknowledge( jsonObject, new ResultListener(callback) );
            }
        }, new NetRequest.VolleyErrorListener( callback ));
        RequestManager.addRequest( jsonObjectRequest, this.requestTag );
    }

    //班级到期时间
    public synchronized void fetchClassEndTime(int classId,int endTime,RankRequest.RankCallback callback){
        // endTime is an int appended as decimal text; its unit is whatever the server expects and
        // is not converted here.
        String url = ApiUrls.CLASS_END_TIME+"/class_id/"
                +classId+"/end_time/"+endTime;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dataParser.acknowledge( jsonObject, new ResultListener(callback) );
            }
        }, new NetRequest.VolleyErrorListener( callback ));
        RequestManager.addRequest( jsonObjectRequest, this.requestTag );
    }

    /**
     * userId is placed in a teacher_id segment and the shared helper adds the CLASSES prefix.
     */
    public synchronized void fetchTeacherClasses(int userId, final List<ClassInfo> classInfos , RankRequest.RankCallback callback) {
        String url = "/teacher_id/" + userId;
        fetchClassesByPath(url , classInfos, callback );
    }

    /**
     * The timestamp string is passed straight through to parseTimestamp along with the class
     * detail reply.
     */
    public synchronized void fetchClassById(final String timestamp, int classId,RankRequest.RankCallback callback) {
        String url = ApiUrls.CLASS_DETAIL + "/class_id/" + classId;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // parseTimestamp receives the captured timestamp value, not a field of
                        // this class.
                        dataParser.parseTimestamp(timestamp, response, new ResultListener(callback) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Student counterpart of fetchTeacherClasses; userId lands in a student_id segment.
     */
    public synchronized void fetchStudentClasses(int userId, final List<ClassInfo> classInfos , RankRequest.RankCallback callback) {
        String url = "/student_id/" + userId;
        fetchClassesByPath(url , classInfos , callback );
    }

    /**
     * Expects only the path suffix. Calling it from the synchronized public methods is allowed
     * because Java's monitor locks are reentrant.
     */
    private synchronized void fetchClassesByPath(String url , final List<ClassInfo> classInfos , RankRequest.RankCallback callback) {
        // The parameter is reassigned to the full URL, e.g. "/teacher_id/2" becomes CLASSES +
        // "/teacher_id/2".
        url = ApiUrls.CLASSES + url;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseClassList(response, classInfos, new ResultListener(callback) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * The code is appended without encoding, so it must already be path-safe; the reply fills the
     * caller's ClassInfo via parseClassInfo.
     */
    public synchronized void fetchClassByCode( final ClassInfo classInfo, String code, RankRequest.RankCallback callback) {
        String url = ApiUrls.CLASS_BY_CODE + "/class_code/" + code;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataParser.parseClassInfo(classInfo, response, new ResultListener(callback) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Teacher message list; the same parseMessages call is used by fetchStudentClassMessages, so
     * both fill a List<Message> the same way.
     */
    public synchronized void fetchTeacherMessages( int teacherId, final List<Message> messages
            , RankRequest.RankCallback callback) {
        String url = ApiUrls.TEACHER_MESSAGES + "/teacher_id/" + teacherId ;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dataParser.parseMessages( response, messages, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Student messages are scoped to one class, e.g. studentId 4, classId 6 gives
     * "/student_id/4/class_id/6".
     */
    public synchronized void fetchStudentClassMessages( int studentId, int classId,  final List<Message> messages
            , RankRequest.RankCallback callback) {
        String url = ApiUrls.STUDENT_MESSAGES + "/student_id/" + studentId + "/class_id/" + classId;

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dataParser.parseMessages( response, messages, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Passes -1 for the student id so only the teacher segment is added.
     */
    public synchronized void fetchNewsByTeacher( int newsId, int teacherId
            , RankRequest.RankCallback callback) {

        fetchNewsDetail(newsId,teacherId,-1,callback);

    }

    /**
     * Passes -1 for the teacher id so only the student segment is added.
     */
    public synchronized void fetchNewsByStudent( int newsId, int studentId
            , RankRequest.RankCallback callback) {

        fetchNewsDetail(newsId,-1,studentId,callback);

    }

    /**
     * -1 is the sentinel for an absent id. If both ids were real values, both segments would be
     * appended, teacher first.
     */
    private synchronized void fetchNewsDetail(int newsId, int teacherId,int studentId
            , RankRequest.RankCallback callback) {
        String url = ApiUrls.NEWS_DETAIL + "/news_id/" + newsId;

        // Example: newsId 4, teacherId 2, studentId -1 gives NEWS_DETAIL +
        // "/news_id/4/teacher_id/2".
        if(teacherId != -1){
            url = url + "/teacher_id/" + teacherId;
        }

        // Appended after any teacher segment, so the order in the URL is fixed.
        if(studentId != -1){
            url = url + "/student_id/" + studentId;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Uses acknowledgeOk; no news object is passed in, so any detail reaches
                        // the caller only through the callback.
                        dataParser.acknowledgeOk( response, new ResultListener( callback ) );
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    //作业详细
    public synchronized void fetchHomeworkResponse( int homeworkId, int studentId, int classId,
                                                    final Homework homeworkInfo ,  HomeworkResponse homeworkResponse,
                                                    List<Record> records,
                                                    List<CompositionInfo> compositions,
                                                    RankRequest.RankCallback callback) {

        // Example: studentId 4, classId 6, homeworkId 9 give
        // "/student_id/4/class_id/6/homework_id/9". Unlike the parameter order, student comes
        // first in the URL.
        String url = ApiUrls.HOMEWORK_DETAIL+ "/student_id/" + studentId+"/class_id/"+classId +"/homework_id/"+homeworkId;
        JsonObjectRequest request = new JsonObjectRequest(
                Method.GET,
                url,
                (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // One reply feeds four caller holders at once: the homework, its response,
                        // the records and the compositions.
                        dataParser.parseHomeworkDetail( response, homeworkInfo ,homeworkResponse,records,compositions ,new ResultListener(callback));
                    }
                },
                new NetRequest.VolleyErrorListener( callback )
        );

        RequestManager.addRequest( request, this.requestTag );
    }

    /**
     * Uses Map<String, Object>, so userId and identity go into the JSON as numbers rather than
     * strings, unlike the Map<String, String> requests above.
     */
    public synchronized void postMomentNews(int userId,int identity,String timestamp,final MomentNewsNum momentNewsNum,RankRequest.RankCallback callback){
        // The timestamp is always put in this map, even when null, unlike the album calls, which
        // skip a null timestamp.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("identity", identity);
        params.put("timestamp", timestamp);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.MOMENT_NEWS, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // The raw reply is logged in full before parsing.
                LogUtil.debug(RemoteApi.this.logTag, jsonObject.toString());
                dataParser.parseMomentNews(jsonObject,momentNewsNum, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * Paged album request: offset and limit go into the JSON body as numbers, and identity is
     * captured for the parser.
     */
    public synchronized void fetchMomentAlbum(int userId,int identity,int offset,int limit,String timestamp,final MomentAlbumRequestInfo momentAlbumRequestInfo,RankRequest.RankCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("identity", identity);
        params.put("offset", offset);
        params.put("limit", limit);
        // A null timestamp omits the key, so the server sees no timestamp filter instead of a null
        // value.
        if(timestamp != null)params.put("timestamp", timestamp);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.MOMENT_ALBUM, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                LogUtil.debug(RemoteApi.this.logTag, jsonObject.toString());
                dataParser.parseMomentAlbum(jsonObject,momentAlbumRequestInfo,identity, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * Identical body to fetchMomentAlbum; the only difference is the MOMENT_ALBUM_LIST endpoint.
     */
    public synchronized void fetchMomentAlbumList(int userId,int identity,int offset,int limit,String timestamp,final MomentAlbumRequestInfo momentAlbumRequestInfo,RankRequest.RankCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("identity", identity);
        params.put("offset", offset);
        params.put("limit", limit);
        if(timestamp != null)params.put("timestamp", timestamp);
        JSONObject jsonObject = new JSONObject(params);
        // Both list variants reuse parseMomentAlbum, so the same holder type serves either
        // endpoint.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.MOMENT_ALBUM_LIST, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                LogUtil.debug(RemoteApi.this.logTag, jsonObject.toString());
                dataParser.parseMomentAlbum(jsonObject,momentAlbumRequestInfo,identity, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * No paging or timestamp is sent here; community_id is added to the usual user and identity
     * keys.
     */
    public synchronized void fetchCommunityAlbum(int community_id,int userId,int identity,final MomentAlbumRequestInfo momentAlbumRequestInfo,RankRequest.RankCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("community_id", community_id);
        params.put("user_id", userId);
        params.put("identity", identity);
        JSONObject jsonObject = new JSONObject(params);
        // Posts to the same MOMENT_ALBUM endpoint as fetchMomentAlbum; the body keys alone tell
        // the two requests apart.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.MOMENT_ALBUM, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                LogUtil.debug(RemoteApi.this.logTag, jsonObject.toString());
                dataParser.parseMomentAlbum(jsonObject,momentAlbumRequestInfo,identity, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * The largest moment query: type, both user and release identities, and paging all go in one
     * JSON body to MOMENT_ALBUM.
     */
    public synchronized void fetchReleaseMoments(String type,int userId,int identity,int communityId,int communityIdentity
    ,int offset,int limit,String timestamp,final MomentAlbumRequestInfo momentAlbumRequestInfo ,RankRequest.RankCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("user_id", userId);
        params.put("identity", identity);
        // communityId and communityIdentity are sent under the keys release_id and
        // release_identity.
        params.put("release_id", communityId);
        params.put("release_identity",communityIdentity);
        params.put("offset", offset);
        params.put("limit",limit);
        params.put("timestamp",timestamp);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.MOMENT_ALBUM, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                LogUtil.debug(RemoteApi.this.logTag, jsonObject.toString());
                dataParser.parseMomentAlbum(jsonObject,momentAlbumRequestInfo,identity, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    //内容删除
    public synchronized void updateInfoRemoval(int infoId,int userId,int identity,int remove,RankRequest.RankCallback callback){
        // Every value is sent as given, including remove, so the caller chooses the flag value
        // rather than this method omitting it.
        Map<String, Object> params = new HashMap<>();
        params.put("info_id",infoId);
        params.put("user_id",userId);
        params.put("identity",identity);
        // Unlike toggleLike, remove is always present in the body, whatever its value.
        params.put("remove",remove);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.REMOVE_INFO, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                dataParser.acknowledge(jsonObject, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * type is not sent as is; it only selects an identity suffix string for the request.
     */
    public synchronized void fetchInfoWithSuffix(int infoId,int userId,int type,RankRequest.RankCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("info_id",infoId);
        params.put("user_id",userId);
        // type 1 sends "_t"; any other value, e.g. 0 or 2, sends "_s".
        params.put("identity",type==1?"_t":"_s");
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.INFO_WITH_SUFFIX, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                dataParser.acknowledge(jsonObject, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }

    /**
     * String suffix constants grouped in an inner class; they are compile-time constants, so they
     * can be read as RemoteApi.SubjectSuffixes.spellSuffix without an outer instance.
     */
    public class SubjectSuffixes{
        public static final String spellSuffix = "_spell";
        public static final String chineseSuffix = "_chinese";
        public static final String readSuffix = "_read";
        public static final String daybydaySuffix = "_daybyday";
    }

    //收藏、取消收藏（remove 1）
    public synchronized void toggleCollection(int infoId, int userId, int identity, int remove, RankRequest.RankCallback callback) {
        // Same body shape as updateInfoRemoval but posted to COLLECTION.
        Map<String, Object> params = new HashMap<>();
        params.put("info_id", infoId);
        params.put("user_id", userId);
        params.put("identity", identity);
        // remove is always included as a number, so its value alone tells the server which way to
        // toggle.
        params.put("remove", remove);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, ApiUrls.COLLECTION, jsonObject
                , new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                dataParser.acknowledge(jsonObject, new ResultListener(callback));
            }
        }, new NetRequest.VolleyErrorListener(callback));
        RequestManager.addRequest(jsonObjectRequest, this.requestTag);
    }
}
