/*
 * Reports learning actions as xAPI-style JSON statements to a fixed server endpoint. Each public
 * report method gets the same actor, object, timestamp and context from buildStatement, sets only
 * the verb id and its Chinese display label, and then calls send. The nested Statement classes
 * define the JSON shape. Gson is used here with default naming, so keys appear exactly as the
 * fields are declared, and the language key comes from the annotation.
 */
package com.neusoft.neuchild.net;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.neusoft.neuchild.data.Model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * XAPI
 */
public class XApiStatements {

  private static final String STATEMENTS_URL = ApiUrls.SERVER + "ResourceSearch/xapi/resource/thirdparty/statements";

  /**
   * Passed to GsonNetRequest as its request tag.
   */
  private static final String SOURCE_NAME = "LrsPartner";

  public static String newUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Formats local time with no zone offset, then replaces the space from the pattern with T to
   * give yyyy-MM-ddTHH:mm:ss.
   */
  public static String currentTimestamp() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"
      , Locale.getDefault()).format(new Date()).replace(' ', 'T');
  }

  /**
   * 阅读
   * @param userName user name
   * @param userId user id
   * @param resourceName resource name
   * @param resourceId resource id
   */
  public static void reportAttempted(String userName, int userId
      , String resourceName, int resourceId) {
    // The int ids are converted to strings, so both ids are carried as JSON strings.
    Statement statement = buildStatement(userName, "" + userId, resourceName, "" + resourceId);
    statement.verb.id = "http://adlnet.gov/expapi/verbs/attempted";
    statement.verb.display.value = "阅读";
    send(statement);
  }

  /**
   * 评论
   * @param userName user name
   * @param userId user id
   * @param resourceName resource name
   * @param resourceId resource id
   */
  public static void reportCommented(String userName, int userId
      , String resourceName, int resourceId) {
    Statement statement = buildStatement(userName, "" + userId, resourceName, "" + resourceId);
    statement.verb.id = "http://adlnet.gov/expapi/verbs/commented";
    statement.verb.display.value = "评论";
    send(statement);
  }

  /**
   * 收藏
   * @param userName user name
   * @param userId user id
   * @param resourceName resource name
   * @param resourceId resource id
   */
  public static void reportPreferred(String userName, int userId
    , String resourceName, int resourceId) {
    Statement statement = buildStatement(userName, "" + userId, resourceName, "" + resourceId);
    statement.verb.id = "http://adlnet.gov/expapi/verbs/preferred";
    statement.verb.display.value = "收藏";
    send(statement);
  }

  /**
   * 推荐
   * @param userName user name
   * @param userId user id
   * @param resourceName resource name
   * @param resourceId resource id
   */
  public static void reportShared(String userName, int userId
    , String resourceName, int resourceId) {
    Statement statement = buildStatement(userName, "" + userId, resourceName, "" + resourceId);
    statement.verb.id = "http://adlnet.gov/expapi/verbs/shared";
    statement.verb.display.value = "推荐";
    send(statement);
  }

  private static Statement buildStatement(String userName, String userId
      , String resourceName, String resourceId) {
    Statement statement = new Statement();

    statement.statementId = newUuid();

    statement.actor.objectType = "Agent";
    statement.actor.accountId = "" + userId;
    statement.actor.name = userName;

    statement.object.objectType = "Activity";
    statement.object.id = "" + resourceId;
    statement.object.definition.name.value = resourceName;

    statement.timestamp = currentTimestamp();

    // context reuses the Actor shape, so it serialises with the same objectType, accountId and
    // name keys.
    statement.context.objectType = "Agent";
    statement.context.name = "哪吒看书";
    statement.context.accountId = "neuchild";

    return statement;
  }

  private static void send(Statement statement) {
    // A plain Gson instance is used rather than GsonCreator's, so keys keep their camelCase names,
    // such as statementId and accountId.
    String body = new Gson().toJson(statement);
    // The response is decoded into Account.
    new GsonNetRequest(SOURCE_NAME).send(1, STATEMENTS_URL, body, Account.class, null);
  }

  /**
   * The response shape: two fields on top of whatever Model declares.
   */
  private static class Account extends Model {
    private String objectType;
    private String name;
  }

  /**
   * Every nested object is created eagerly, so buildStatement can assign fields without null
   * checks.
   */
  private static class Statement {

    private String statementId;

    private Actor actor = new Actor();
    private Verb verb = new Verb();
    private ActivityObject object = new ActivityObject();
    private String timestamp;
    private Actor context = new Actor();

    static class Actor {
      /**
       * Agent
       */
      private String objectType;
      private String accountId;
      private String name;
    }

    static class Verb {
      private String id;
      private LocalizedText display = new LocalizedText();
    }

    static class LocalizedText {
      /**
       * Serialises as an object keyed by zh-CN, for example a verb display of {"zh-CN":"阅读"}.
       */
      @SerializedName("zh-CN")
      private String value;
    }

    static class ActivityObject {
      private String objectType;
      /**
       * resourceId
       */
      private String id;
      private ActivityDefinition definition = new ActivityDefinition();

      static class ActivityDefinition {
        private LocalizedText name = new LocalizedText();
      }
    }

  }

}
