/*
 * Serializable data model for a reward response. It holds streak and missed-day counts, card,
 * lottery and credit values kept as strings, share, comment and signed flags, a list of award
 * items, rule lines and an optional toast. The nested AwardBean stores its ids as ints and offers
 * both a string and an int getter for each. The nested Toast pairs a message with a next-prize
 * string.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes AwardBean and Toast, which is why both nested
 * types implement Serializable too.
 */
public class Award extends Model implements Serializable {
	private String next_prize_days;
	private String retroactive_card;
	private String lottery;
	private String continuity_num;
	private String credits;
	private String miss_date;
	private int last_continuity_num;
	private int miss_days;
	/**
	 * The annotation repeats the field name, so the JSON key is shareFlg either way, as with
	 * commentFlg below.
	 */
	@SerializedName("shareFlg")
	private int shareFlg;
	@SerializedName("commentFlg")
	private int commentFlg;
	private int is_signed;

	private List<AwardBean> award;
	private List<String> rules;
	/**
	 * Public with no accessor, unlike the other fields, and null unless set.
	 */
	public Toast toast;

	public String getNext_prize_days() {
		return next_prize_days;
	}

	public String getRetroactive_card() {
		return retroactive_card;
	}

	public void setRetroactive_card(String retroactive_card) {
		this.retroactive_card = retroactive_card;
	}

	public String getLottery() {
		return lottery;
	}

	public void setLottery(String lottery) {
		this.lottery = lottery;
	}

	public String getContinuity_num() {
		return continuity_num;
	}

	public void setContinuity_num(String continuity_num) {
		this.continuity_num = continuity_num;
	}

	public int getLast_continuity_num() {
		return last_continuity_num;
	}

	public void setLast_continuity_num(int last_continuity_num) {
		this.last_continuity_num = last_continuity_num;
	}

	public String getMiss_date() {
		return miss_date;
	}

	public void setMiss_date(String miss_date) {
		this.miss_date = miss_date;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public int getMiss_days() {
		return miss_days;
	}

	public void setMiss_days(int miss_days) {
		this.miss_days = miss_days;
	}

	public int getShareFlg() {
		return shareFlg;
	}

	public void setShareFlg(int shareFlg) {
		this.shareFlg = shareFlg;
	}

	public int getCommentFlg() {
		return commentFlg;
	}

	public void setCommentFlg(int commentFlg) {
		this.commentFlg = commentFlg;
	}

	public int getIs_signed() {
		return is_signed;
	}

	public void setIs_signed(int is_signed) {
		this.is_signed = is_signed;
	}

	public List<AwardBean> getAward() {
		return award;
	}

	public void setAward(List<AwardBean> award) {
		this.award = award;
	}

	public List<String> getRules() {
		return rules;
	}

	public void setRules(List<String> rules) {
		this.rules = rules;
	}

	public static class AwardBean implements Serializable{
		private int award_id;
		private String award_name;
		private int award_img_id;
		private String award_img_url;
		private String award_type;

		/**
		 * Returns the int id as text; for example 12 becomes "12", and an unset id gives "0".
		 * getAwardId returns the raw int.
		 */
		public String getAward_id() {
			return  award_id + "";
		}
		public int getAwardId() {
			return award_id;
		}

		public String getAward_name() {
			return award_name;
		}

		public void setAward_name(String award_name) {
			this.award_name = award_name;
		}

		public String getAward_img_url() {
			return award_img_url;
		}

		public void setAward_img_url(String award_img_url) {
			this.award_img_url = award_img_url;
		}

		/**
		 * The same text form for the image id; getAwardImgId returns the int.
		 */
		public String getAward_img_id() {
			return  award_img_id + "";
		}

		public int getAwardImgId() {
			return award_img_id;
		}

		public void setAward_type(String award_type) {
			this.award_type = award_type;
		}

		public String getAward_type() {
			return award_type;
		}
	}
	/**
	 * A nested data class, not a UI type: it carries the message text and a next-prize string.
	 */
	public static class Toast implements Serializable{
		private String toast;
		private String next_prize;

		public String getToast() {
			return toast;
		}

		public void setToast(String toast) {
			this.toast = toast;
		}

		public String getNext_prize() {
			return next_prize;
		}

		public void setNext_prize(String next_prize) {
			this.next_prize = next_prize;
		}
	}
}
