/*
 * Chat input bar made of a primary menu with text entry and buttons, plus an emoji panel and an
 * extend menu that share one expandable area. The constructor only inflates the layout and finds
 * the containers. The public init() must be called afterwards, optionally after
 * setCustomPrimaryMenu or setCustomEmojiconMenu, to add the menus and wire their callbacks.
 * Primary-menu buttons toggle the shared area, hiding or showing the soft keyboard and changing
 * the area after a short delay, while send events go to the ChatInputMenuListener.
 */
package com.brirora.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.easemob.easeui.widget.EaseChatExtendMenu;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatPrimaryMenuBase;
import com.easemob.easeui.widget.EaseEmojiconMenu;
import com.easemob.easeui.widget.EaseEmojiconMenuBase;
import com.brirora.android.R;

public class WSChatInputMenu extends LinearLayout {
    /**
     * Delay in milliseconds between a keyboard toggle and the matching panel visibility change.
     */
    private final static int WIDTH_TRANSITION_TIME = 50;
    
    protected EaseChatPrimaryMenuBase chatPrimaryMenu;
    protected EaseEmojiconMenuBase emojiconMenu;
    protected WSChatExtendMenu chatExtendMenu;
    protected FrameLayout chatExtendMenuContainer;
    protected LayoutInflater layoutInflater;

    FrameLayout primaryMenuContainer;
    FrameLayout emojiconMenuContainer;

    /**
     * Built with the no-argument constructor on the thread that creates the view, so the delayed
     * visibility changes run on that same thread.
     */
    private Handler handler = new Handler();
    private Context context;
    private EaseChatInputMenu.ChatInputMenuListener listener;
    
    public WSChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WSChatInputMenu(Context context) {
        super(context);
        init(context, null);
    }
    
    /**
     * Delegates to the two-argument constructor, so defStyle is not used.
     */
    public WSChatInputMenu(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Finds only the containers and the extend menu in the inflated layout; the primary and emoji
     * menus are added later by init().
     */
    private void init(Context context, AttributeSet attrs){
        this.context = context;
        
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.ws_widget_chat_input_menu, this);

        primaryMenuContainer = (FrameLayout) findViewById(R.id.primary_menu_container);
        emojiconMenuContainer = (FrameLayout) findViewById(R.id.emojicon_menu_container);
        chatExtendMenuContainer = (FrameLayout) findViewById(R.id.extend_menu_container);
        chatExtendMenu = (WSChatExtendMenu) findViewById(R.id.extend_menu);
        
    }


    /**
     * Uses custom menus when they were set and otherwise inflates the defaults. The primary
     * default is cast to WSChatPrimaryMenu and the emoji default to EaseEmojiconMenu, so those
     * layouts must have those roots. Each call adds the menus to their containers again, and
     * addView throws for a view that already has a parent, so this runs once per instance.
     */
    public void init(){
        if(chatPrimaryMenu == null){
            chatPrimaryMenu = (WSChatPrimaryMenu) layoutInflater.inflate(R.layout.ws_layout_chat_primary_menu, null);
        }
        primaryMenuContainer.addView(chatPrimaryMenu);
        if(emojiconMenu == null){
            emojiconMenu = (EaseEmojiconMenu) layoutInflater.inflate(R.layout.ease_layout_emojicon_menu, null);
        }
        emojiconMenuContainer.addView(emojiconMenu);
        
        // Must follow the addView calls, because processChatMenu dereferences both menus to attach
        // listeners.
        processChatMenu();
        chatExtendMenu.init();
    }
    
    public void setCustomEmojiconMenu(EaseEmojiconMenuBase customEmojiconMenu) {
        this.emojiconMenu = customEmojiconMenu;
    }
    
    public void setCustomPrimaryMenu(EaseChatPrimaryMenuBase customPrimaryMenu) {
        this.chatPrimaryMenu = customPrimaryMenu;
    }

    public void registerExtendMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener){
        chatExtendMenu.registerMenuItem(name, drawableRes, itemId, listener);
    }
    
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener){
        chatExtendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }
    
    /**
     * Routes primary-menu events. Send goes to the listener, voice and text-field clicks close the
     * shared area, and the emoji and extend buttons toggle it. Emoji picks and deletes are
     * forwarded to the primary menu to edit its text. Press-to-speak touches return false when no
     * listener is set, so they are not consumed.
     */
    protected void processChatMenu() {
        
        chatPrimaryMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            
            @Override
            public void onSendBtnClicked(String content) {
                if(listener != null) {
                    listener.onSendMessage(content);
                }
            }
            
            @Override
            public void onToggleVoiceBtnClicked() {
                hideExtendMenuContainer();
            }
            
            @Override
            public void onToggleExtendClicked() {
                toggleMore();
            }
            
            @Override
            public void onToggleEmojiconClicked() {
                
                toggleEmojicon();
            }
            @Override
            public void onEditTextClicked() {
                hideExtendMenuContainer();
            }
 
            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return listener != null ? listener.onPressToSpeakBtnTouch(v, event) : false;
            }
        });
        
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            
            @Override
            public void onExpressionClicked(CharSequence emojiContent) {
                chatPrimaryMenu.onEmojiconInputEvent(emojiContent);
            }
            
            @Override
            public void onDeleteImageClicked() {
                chatPrimaryMenu.onEmojiconDeleteEvent();
            }
        });
    }
    
    /**
     * Handles three cases. If the area is closed, it hides the keyboard and opens the area on the
     * extend menu after the delay. If the area is open on the emoji panel, it switches to the
     * extend menu at once. If the area is open on the extend menu, it shows the keyboard and
     * closes the area after the delay.
     */
    protected void toggleMore() {
        if (chatExtendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    chatExtendMenuContainer.setVisibility(View.VISIBLE);
                    chatExtendMenu.setVisibility(View.VISIBLE);
                    emojiconMenu.setVisibility(View.GONE);
                }
            }, WIDTH_TRANSITION_TIME);
            
        } else {
            if (emojiconMenu.getVisibility() == View.VISIBLE) {
                emojiconMenu.setVisibility(View.GONE);
                chatExtendMenu.setVisibility(View.VISIBLE);
            }else{
                showKeyboard();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							chatExtendMenuContainer.setVisibility(View.GONE);
						}
					}, WIDTH_TRANSITION_TIME);

            }
            
        }
    }

    /**
     * Mirrors toggleMore for the emoji panel. A closed area opens on emoji after the keyboard is
     * hidden. An area open on emoji closes after the keyboard is shown. An area open on the extend
     * menu switches to emoji at once.
     */
    protected void toggleEmojicon() {
        if (chatExtendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    chatExtendMenuContainer.setVisibility(View.VISIBLE);
                    chatExtendMenu.setVisibility(View.GONE);
                    emojiconMenu.setVisibility(View.VISIBLE);
                }
            }, WIDTH_TRANSITION_TIME);
        } else {
            if (emojiconMenu.getVisibility() == View.VISIBLE) {
				showKeyboard();
				handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							chatExtendMenuContainer.setVisibility(View.GONE);
							emojiconMenu.setVisibility(View.GONE);
						}
					}, WIDTH_TRANSITION_TIME);}
             else {
                chatExtendMenu.setVisibility(View.GONE);
                emojiconMenu.setVisibility(View.VISIBLE);
            }
        }
    }
    private void hideKeyboard() {
        chatPrimaryMenu.hideKeyboard();
    }
    
    /**
     * Requests the soft keyboard for the view with id et_sendmessage inside the primary menu, so
     * any custom primary menu must contain that id.
     */
    private void showKeyboard(){
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(chatPrimaryMenu.findViewById(R.id.et_sendmessage), 0);
    }
    
    /**
     * Hides both panels and the area, then calls onExtendMenuContainerHide on the primary menu.
     */
    public void hideExtendMenuContainer() {
        chatExtendMenu.setVisibility(View.GONE);
        emojiconMenu.setVisibility(View.GONE);
        chatExtendMenuContainer.setVisibility(View.GONE);
        chatPrimaryMenu.onExtendMenuContainerHide();
    }
    
    /**
     * if the extend menu is showing, hide it
     * @return false if the extend menu was hidden, true otherwise
     */
    public boolean onBackPressed() {
        if (chatExtendMenuContainer.getVisibility() == View.VISIBLE) {
            hideExtendMenuContainer();
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * May be set before or after init; the callbacks read the field when an event happens and skip
     * it while it is null.
     */
    public void setChatInputMenuListener(EaseChatInputMenu.ChatInputMenuListener listener) {
        this.listener = listener;
    }
}
