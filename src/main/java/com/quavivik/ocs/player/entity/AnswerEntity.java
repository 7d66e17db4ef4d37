/*
 * Serializable record of one user's answers to a lesson: the indexes of its question pages, plus
 * user and right answers in string-keyed maps. The List and Map implementations stored here must
 * also be serializable for serialization to succeed.
 */
package com.quavivik.ocs.player.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AnswerEntity implements Serializable {

	public String lessonID;
	public String userID;
	public List<Integer> questionPagePageIndexList;
	public Map<String, String> userAnswerMap;
	public Map<String, String> rightAnswerMap;

}
