/*
 * Holds a conversation for InstabotActivity: Data carries a MessageStyle with colors, texts and an
 * optional chat icon, and a ConversationTree whose nodes list Actions that can point to a child
 * node, giving the tree walked one node per textPrompt click.
 */
package com.fendavan.sdk.instabot;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;

import java.util.Map;

public class InstabotResponse extends BaseResponse {

    public Data data;

    public class Data extends BaseObject {

        public String applicationName;
        public MessageStyle messageStyle;
        public ConversationTree conversationTree;
        public String name;
        public String status;
        public boolean isSentToUser;

        class ConversationTree extends BaseObject {

            public String messageText;
            /**
             * The activity reads only index 0 and 1 and needs at least one entry.
             */
            public Action[] actions;

            class Action extends BaseObject {

                /**
                 * Turned into JSON and passed on when an appPage action opens the next activity.
                 */
                public Map parameters;
                public String buttonText;
                public String actionType;
                public String sharePostAction;
                public String externalUrl;
                /**
                 * The node shown next when a textPrompt action is clicked.
                 */
                public ConversationTree childNode;
            }
        }

        class MessageStyle {

            public String backgroundColor;
            public String dialogueColor;
            public String dialogueTextColor;
            public String userDialogueColor;
            public String userDialogueTextColor;
            public String inputButtonColor;
            public String inputButtonTextColor;
            public String closeButtonText;
            public String closeButtonTextColor;
            /**
             * The icon is downloaded only when this is true and chatIconFileGroup is non-null.
             */
            public boolean useChatIcon;
            public ChatIconFileGroup chatIconFileGroup;

            class ChatIconFileGroup extends BaseObject {

                /**
                 * Only the first entry is used, via its nested file's url.
                 */
                public File[] files;

                class File extends BaseObject {

                    File file;
                    String url;
                    String alias;
                }
            }
        }
    }
}
