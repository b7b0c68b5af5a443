/*
 * Builds xAPI statements for four user actions and posts each one as a raw JSON body through
 * RequestManager, with no callback. Every public send method fills the same skeleton through
 * buildStatement and differs only in the verb id and its zh-CN display label. postStatement
 * serializes with a plain Gson, so field names are used as written, such as objectType, except
 * where SerializedName overrides them.
 */
package com.solvolix.net;

import com.BriraRio.data.Model;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** 按照E-Learning Experience API(xAPI)规范发送用户学习行为日志信息 */
public class XApiReporter {

    private static final String STATEMENTS_URL = "http://test.lrs-partner.example/ResourceSearch/xapi/resource/thirdparty/statements";
    private static final String SOURCE_NAME = "LrsPartner";

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String currentTimestamp() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The result is local time with no zone offset, with the date and the time joined by T
        // instead of a space.
        return format.format(new Date()).replace(' ', 'T');
    }

    public static void sendAttempted(String accountName, int userId, String actTitle, int actId) {
        // The ids are turned into strings before building, so the statement carries them as JSON
        // strings.
        final Statement statement = buildStatement(accountName, userId+"", actTitle, actId+"");
        statement.verb.id = "http://adlnet.gov/expapi/verbs/attempted";
        statement.verb.display.zhCn = "阅读";
        postStatement(statement);
    }

    public static void sendCommented(String accountName, int userId, String actTitle, int actId) {
        final Statement statement = buildStatement(accountName, userId+"", actTitle, actId+"");
        statement.verb.id = "http://adlnet.gov/expapi/verbs/commented";
        statement.verb.display.zhCn = "评论";
        postStatement(statement);
    }

    public static void sendPreferred(String accountName, int userId, String actTitle, int actId) {
        final Statement statement = buildStatement(accountName, userId+"", actTitle, actId+"");
        statement.verb.id = "http://adlnet.gov/expapi/verbs/preferred";
        statement.verb.display.zhCn = "收藏";
        postStatement(statement);
    }

    public static void sendShared(String accountName, int userId, String actTitle, int actId) {
        final Statement statement = buildStatement(accountName, userId+"", actTitle, actId+"");
        statement.verb.id = "http://adlnet.gov/expapi/verbs/shared";
        statement.verb.display.zhCn = "推荐";
        postStatement(statement);
    }

    @SuppressWarnings("Duplicates")
    private static Statement buildStatement(String accountName, String userId, String actTitle, String actId) {
        final Statement statement = new Statement();
        statement.id = randomUuid();
        statement.actor.objectType = "Agent";
        // The actor's platform field holds the user id. The actor uses the same Context shape as
        // the statement context.
        statement.actor.platform = "" + userId;
        statement.actor.name = accountName;
        statement.activity.objectType = "Activity";
        statement.timestamp = currentTimestamp();
        statement.context.objectType = "Agent";
        statement.context.name = "\u54ea\u5412\u770b\u770b\u4e66";
        statement.context.platform = "neuchild";
        statement.activity.objectId = "" + actId;
        statement.activity.definition.name.zhCn = actTitle;
        return statement;
    }

    private static void postStatement(Statement statement) {
        final Gson gson = new Gson();
        String requestJson = gson.toJson(statement);
        // Each post uses a new RequestManager tagged with SOURCE_NAME and goes through the
        // raw-body path. The content type is therefore JSON, and neither the network check nor the
        // common parameters apply. Because the callback is null, the parsed Actor response and any
        // error are both ignored.
        RequestManager requestManager = new RequestManager(SOURCE_NAME);
        requestManager.sendBodyRequest(Request.Method.POST, STATEMENTS_URL,
                requestJson, Actor.class, null);
    }

    @SuppressWarnings("unused")
    private static class Actor extends Model {
        private String objectType;
        private String name;
    }

    @SuppressWarnings("unused")
    private static class Statement {
        private String id;
        private String timestamp;
        /**
         * Statement.Context here refers to the nested class below, not to an Android type.
         */
        private Context actor = new Context();
        private Verb verb = new Verb();
        private ActivityObject activity = new ActivityObject();
        private Context context = new Context();

        static class LanguageMap {
            /**
             * Serialized under the key zh-CN, which is used as the key of the xAPI language map.
             */
            @SerializedName("zh-CN")
            private String zhCn;
        }

        static class ActivityObject {
            private String objectType;
            private String objectId;
            private Definition definition = new Definition();

            static class Definition {
                private LanguageMap name = new LanguageMap();
            }
        }

        static class Context {
            private String objectType;
            private String name;
            private String platform;
        }

        static class Verb {
            private String id;
            private LanguageMap display = new LanguageMap();
        }
    }

}
