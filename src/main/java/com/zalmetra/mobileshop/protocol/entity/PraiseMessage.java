package com.zalmetra.mobileshop.protocol.entity;

/**
 * Someone liked one of the user's diaries: who, and the diary (its first picture and its link);
 * the fields of a {@link CommentMessage}.
 */
public class PraiseMessage extends CommentMessage {
}
