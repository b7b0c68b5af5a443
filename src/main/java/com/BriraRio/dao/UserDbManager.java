/*
 * Keeps user accounts, book purchases and chat messages in a local store, opening a fresh Session
 * in each method. Login state lives in a loginState column: 1 marks the current user and -1 marks
 * a logged-out one. Most login paths first set every row at 1 to -1 and then set the target row to
 * 1. getCurrentUser falls back to saving a visitor row, and isPartnerLogin and updateVipStatus
 * build on it. UserBook rows record purchases per user and book, and ChatModel rows are paged back
 * by user id.
 */
package com.BriraRio.dao;

import android.content.Context;
import android.text.TextUtils;

import com.BriraRio.R;
import com.BriraRio.data.ChatModel;
import com.BriraRio.data.User;
import com.BriraRio.data.UserBook;
import com.BriraRio.data.VipStatus;
import com.solvolix.net.converter.VipStateConverter;
import com.BriraRio.orm.Session;
import com.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the Context, from which each method opens its own Session, so an instance caches no
 * user data.
 */
public class UserDbManager {
	private final Context context;
	public UserDbManager(Context context){
		this.context=context;
	}

	/**
	 * 获取当前用户信息，没有时创建游客
	 * 
	 * @return
	 */
	public User getCurrentUser() {
		// The loginState column is matched as text, so the value 1 is passed as the string "1".
		String param = String.valueOf(1);
		Session s = new Session(context);
		User user = (User) s.prepareLoad(User.class)
				.setSelection("loginState =? ", new String[] { param })
				.loadFirst();
		// With no row at loginState 1, a visitor row with userId -1 and the localized visitor name
		// is saved, and the method calls itself to read that row back from the store.
		if (user == null) {
			user = new User();
			user.setName(context.getResources().getString(R.string.vister));
			user.setLoginState(1);
			user.setUserId(-1);
			s.prepareSave(user).save();
			user = getCurrentUser();
		}
		// This runs after any recursive call, which opens and destroys its own session.
		s.destroy();
		return user;
	}
	
	/**
	 * Delegates to getCurrentUser, which may save a visitor row as a side effect, and reports that
	 * user's isPartnerUser flag.
	 */
	public boolean isPartnerLogin(){
		User user = this.getCurrentUser();
		return  user != null && user.isPartnerUser();
	}

	/**
	 *平台登录成功后调用此接口
	 * @param uid
	 * @param username
	 * @param email
	 * @param snsName
	 * @param type
	 * @param password
	 * @param phone
	 */
	public void saveLoginUser(String uid,String username,String email,String snsName,int  type, String password, String phone){
		
		String param = String.valueOf(1);
		Session s = new Session(context);
		ArrayList<User> userList=(ArrayList) s.prepareLoad(User.class)
				.setSelection("loginState =? ", new String[] { param })
				.load();
		// Demotes every logged-in row before the target is promoted, so the target is the only row
		// this call leaves at 1.
		for(int i=0;i<userList.size();i++){
			userList.get(i).setLoginState(-1);
			s.prepareSave(userList.get(i)).save();
		}
		
		User user=null;
		// An empty username makes uid the lookup key. Otherwise an existing row is matched by name
		// alone, and a differing uid is then ignored.
		if(TextUtils.isEmpty(username)){
			user=(User) s.prepareLoad(User.class).setSelection("userId =? ",
					 new String[] { uid}).loadFirst();
		}else{
			user=(User) s.prepareLoad(User.class).setSelection("name =? ",
					 new String[] { username}).loadFirst();
		}
		if(user==null){
			user=new User();
			// Integer.valueOf throws NumberFormatException for a non-numeric uid, after the
			// earlier rows were already demoted.
			user.setUserId(Integer.valueOf(uid));
			user.setName(username);
			user.setEmail(email);
			user.setLoginState(1);
			user.setSnsName(snsName);
			user.setType(type);
			if(null!=password){
				user.setPassword(password);
			}
			if(null != phone){
				user.setMobile(phone);
			}
			s.prepareSave(user).save();
		}else{
			// An existing row keeps its stored name, email, snsName and type. Only a non-null
			// password or phone and the login flag change.
			if(null!=password){
				user.setPassword(password);
			}
			if(null!=phone){
				user.setMobile(phone);
			}
			user.setLoginState(1);
			s.prepareSave(user).save();
		}
		
	}
	
	/**
	 * 保存更新vip到本地
	 * @param user
	 */
	public void updateVipState(User user) {
		// Converts the vip state in place before the full copy in updateUser, so the caller's
		// object also holds the converted value.
		user.setVipState(VipStateConverter.convert(user.getVipState()));
		updateUser(user);
	}
	
	/**
	 * 保存更新User信息到本地
	 * @param user
	 */
	public void updateUser(User user){
		String param = String.valueOf(1);
		Session s = new Session(context);
		ArrayList<User> userList=(ArrayList) s.prepareLoad(User.class)
				.setSelection("loginState =? ", new String[] { param })
				.load();
		for(int i=0;i<userList.size();i++){
			userList.get(i).setLoginState(-1);
			s.prepareSave(userList.get(i)).save();
		}
		
		// Matches by name, or by userId when the name is empty, as saveLoginUser does. With no
		// match, a blank row is filled instead.
		User tempUser=null;
		if(TextUtils.isEmpty(user.getName())){
			tempUser=(User) s.prepareLoad(User.class).setSelection("userId =? ",
					 new String[] { user.getUserId()+""}).loadFirst();
		}else{
			tempUser=(User) s.prepareLoad(User.class).setSelection("name =? ",
					 new String[] { user.getName()}).loadFirst();
		}
		if(tempUser==null){
			tempUser=new User();
		}
			// Incoming fields overwrite the stored row even when null, except password, mobile and
			// org_type, which are kept when the incoming value is null.
			tempUser.setUserId(user.getUserId());
			tempUser.setName(user.getName());
			tempUser.setEmail(user.getEmail());
			tempUser.setLoginState(1);
			
			tempUser.setSnsName(user.getSnsName());
			
			tempUser.setType(user.getType());
			// 第三方登录用户或type为7时保存md5pw
			if (AppUtils.isThirdPartyUser(user) || tempUser.getType() == 7) {
				tempUser.setMd5pw(user.getMd5pw());
			}
			
			if(null!=user.getPassword()){
				tempUser.setPassword(user.getPassword());
			}
			
			if(null != user.getMobile()){
				tempUser.setMobile(user.getMobile());
			}
			
			tempUser.setUser_truename(user.getUser_truename());
			tempUser.setUser_ico(user.getUser_ico());
			tempUser.setUser_gender(user.getUser_gender());
			tempUser.setUser_ages(user.getUser_ages());
			if(null != user.getOrg_type()) {
				tempUser.setOrg_type(user.getOrg_type());
			}
			
			tempUser.setBindPhoneState(user.getBindPhoneState());
			tempUser.setShowAfficheState(user.getShowAfficheState());
			
			tempUser.setThirdId(user.getThirdId());
			tempUser.setJdPin(user.getJdPin());

			tempUser.setLoginPath(user.getLoginPath());
			tempUser.setVipState(user.getVipState());
			tempUser.setVipOutTime(user.getVipOutTime());
			tempUser.setVipDays(user.getVipDays());
			tempUser.setVoucherCount(user.getVoucherCount());
			tempUser.setGiftCardCount(user.getGiftCardCount());
			tempUser.setPrepaidCardBalance(user.getPrepaidCardBalance());
			tempUser.setScope(user.getScope());
			tempUser.setExpiresIn(user.getExpiresIn());
			tempUser.setTokenType(user.getTokenType());
			tempUser.setType(user.getType());
			tempUser.setRefreshToken(user.getRefreshToken());
			tempUser.setAccessToken(user.getAccessToken());
			
			tempUser.setCredits(user.getCredits());
			tempUser.setFiara_ico(user.getFiara_ico());
			tempUser.setSunlight(user.getSunlight());
			tempUser.setTitle(user.getTitle());
			tempUser.setTaste(user.getTaste());
			tempUser.setLevel(user.getLevel());
			s.prepareSave(tempUser).save();
	}
	
	/**
	 * 退出登陆
	 */
	public void logoutAll(){
		// Only demotes logged-in rows. The next getCurrentUser call then finds none at 1 and saves
		// a new visitor row.
		String param = String.valueOf(1);
		Session s = new Session(context);
		ArrayList<User> userList=(ArrayList) s.prepareLoad(User.class)
				.setSelection("loginState =? ", new String[] { param })
				.load();
		for(int i=0;i<userList.size();i++){
			userList.get(i).setLoginState(-1);
			s.prepareSave(userList.get(i)).save();
		}
		
	}

	/**
	 * 切换到游客
	 */
	public void switchToVisitor(String uid){
		Session s = new Session(context);
		// The uid argument is used as the loginState value in this selection. The first matching
		// row is demoted, then the row carrying the localized visitor name is promoted.
		User user=(User) s.prepareLoad(User.class)
				.setSelection("loginState =? ", new String[] { uid })
				.loadFirst();
		if(user!=null){
			user.setLoginState(-1);
			s.prepareSave(user).save();
			User touristUser=(User) s.prepareLoad(User.class).setSelection("name =? ",
					 new String[] { context.getResources().getString(R.string.vister) }).loadFirst();
			// With no visitor row present, no row is left logged in.
			if(touristUser!=null){
				touristUser.setLoginState(1);
				s.prepareSave(touristUser).save();
			}
		}
		
	}
	
	/**
	 * 通过账户名获取用户信息
	 * @param userName
	 * @return
	 */
	public User getUserByName(String userName){
		// Returns the first row with that name, or null when none matches.
		Session s = new Session(context);
		User user = (User) s.prepareLoad(User.class)
				.setSelection("name =? ", new String[] { userName })
				.loadFirst();
		return user;
	}
	
	/**
	 * 将原来的用户切换为新的用户
	 * @param oldUser
	 * @param newUser
	 * @return
	 */
	public User switchUser(User oldUser, User newUser){
		// Other logged-in rows are not demoted. oldUser is saved at -1 before newUser is saved at
		// 1, and newUser is returned with its flag set.
		Session s = new Session(context);
		oldUser.setLoginState(-1);
		s.prepareSave(oldUser).save();
		newUser.setLoginState(1);
		s.prepareSave(newUser).save();
		return newUser;
	}
	
	/**
	 * 获取上次登陆的用户
	 * @return
	 */
	public User getLastLoginUser() {
		Session s = new Session(context);
		// Takes the most recently inserted row (highest _id) whose name column is empty.
		User user = (User) s.prepareLoad(User.class).setSelection("name =? ",
				 new String[] {""}).setOrder("_id desc").loadFirst();
		/*
		 * 检测user是否存在：查询关联到这个用户ID的数据总数，不等于1时认为没有找到该用户
		 */
		if (user != null) {
			// The candidate counts only when exactly one row carries its userId. For example, two
			// rows sharing userId 42 make the method return null.
			List<User> users = s.prepareLoad(User.class).setSelection("userId =? ",
					new String[] { String.valueOf(user.getUserId()) }).load();
			s.destroy();

			if (users.size() == 1) {
				return user;
			}
		}

		s.destroy();
		return null;
	}

	/**
	 * 保存userid/uname到user表，并将游客置为未登录
	 *
	 * @param uid
	 * @param uName
	 */
	public void addUser(String uid,String uName,String email,String snsName,int  type ){
		// Inserts a new logged-in row without looking for an existing one with the same userId or
		// name. Only the visitor row is demoted, and other logged-in rows keep their flag.
		Session s = new Session(context);
		User user=new User();
		// A non-numeric uid throws here, before anything is saved.
		user.setUserId(Integer.valueOf(uid));
		user.setName(uName);
		user.setEmail(email);
		user.setLoginState(1);
		user.setSnsName(snsName);
		user.setType(type);
		s.prepareSave(user).save();

		User touristUser = (User) s.prepareLoad(User.class).setSelection("name =? ",
				new String[] { context.getResources().getString(R.string.vister) }).loadFirst();
		if (touristUser != null) {
			touristUser.setLoginState(-1);
			s.prepareSave(touristUser).save();
		}
		s.destroy();
	}

	/**
	 * 将游客置为未登录，保存新的用户
	 *
	 * @param user
	 */
	public void replaceVisitorWithUser(User user){

		Session s = new Session(context);
		// Copies only identity and profile fields into a fresh row, so the argument's tokens, vip
		// data and password are not stored.
		User newUser=new User();
		newUser.setUserId(user.getUserId());
		newUser.setName(user.getName());
		newUser.setEmail(user.getEmail());
		newUser.setLoginState(1);
		newUser.setSnsName(user.getSnsName());
		newUser.setType(user.getType());
		newUser.setUser_truename(user.getUser_truename());
		newUser.setUser_ico(user.getUser_ico());
		newUser.setUser_gender(user.getUser_gender());
		newUser.setUser_ages(user.getUser_ages());

		// Every row carrying the visitor name is demoted, not just the first, before the new row
		// is saved.
		ArrayList<User> userList = (ArrayList) s.prepareLoad(User.class).setSelection("name =? ",
				new String[] { context.getResources().getString(R.string.vister) }).load();
		for(int i=0;i<userList.size();i++){
			if(userList.get(i)!=null){
				userList.get(i).setLoginState(-1);
				s.prepareSave(userList.get(i)).save();
			}

		}

		s.prepareSave(newUser).save();
		s.destroy();
	}

	/**
	 * 保存用户信息
	 * @param user
	 */
	public void saveUser(User user){
		Session s = new Session(context);
		s.prepareSave(user).save();
		s.destroy();
	}

	/**
	 * 保存更新vip到本地
	 *
	 */
	public void updateVipStatus(VipStatus vipStatus) {
		// When no one is logged in, getCurrentUser saves a visitor, so the vip fields are then
		// written to that visitor row.
		User currentUser = getCurrentUser();
		currentUser.setVipDays(vipStatus.getSurplusTime());
		currentUser.setVipOutTime(vipStatus.getExpireDate());
		currentUser.setVipState(VipStateConverter.convert(vipStatus.getStatus()));
		// Saves the row directly, leaving other rows' login flags as they are, unlike the
		// updateUser path.
		saveUser(currentUser);
	}

	/**
	 * 购买电子书
	 * @param userid
	 * @param bookid
	 */
	public void saveBookPurchase(int userid, int bookid)
	{
		Session s = new Session(context);
		// Reuses the row for this book and user pair, or starts a new one, then marks it bought.
		UserBook userbook = (UserBook) s.prepareLoad(UserBook.class)
			.setSelection("bookId =?  and userId =? ", new String[] { String.valueOf(bookid), String.valueOf(userid) }).loadFirst();
		if (userbook == null)
		{
			userbook = new UserBook();
		}
		// The row id is set equal to bookid. For example, user 7 buying book 305 saves id 305,
		// bookId 305 and userId 7.
		userbook.setId(bookid);
		userbook.setBookId(bookid);
		userbook.setUserId(userid);
		userbook.setIsBuy(1);
		s.prepareSave(userbook).save();
		s.destroy();
	}

	/**
	 * 判断电子书是购买
	 * @param userid
	 * @param bookid
	 * @return
	 */
	public boolean isBookBought(int userid, int bookid)
	{
		Session s = new Session(context);
		UserBook userbook = (UserBook) s.prepareLoad(UserBook.class)
			.setSelection("bookId =?  and userId =? ", new String[] { String.valueOf(bookid), String.valueOf(userid) }).loadFirst();
		// Any isBuy above zero counts as bought. A missing row or 0 means not bought.
		boolean isBuy = (userbook != null && userbook.getIsBuy() > 0);
		s.destroy();
		return isBuy;
	}

	/**
	 * The same pair lookup as isBookBought with the conditions in reverse order. Returns null when
	 * no row exists.
	 */
	public UserBook getUserBook(int userid,int bookid){
		Session s = new Session(context);
		UserBook userBook = (UserBook) s.prepareLoad(UserBook.class).setSelection("userId =? and bookId =? ",
				new String[] { String.valueOf(userid), String.valueOf(bookid) }).loadFirst();
		return userBook;
	}

	/**
	 * Lists every UserBook row for the user, bought or not.
	 */
	public List<UserBook> getUserBooks(int userid)
	{
		Session s = new Session(context);
		List<UserBook> userBooks = s.prepareLoad(UserBook.class).setSelection("userId =? ",
				new String[] { String.valueOf(userid) }).load();
		return userBooks;
	}
	
	/**
	 * 保存聊天记录
	 * @param obj
	 */
	public void saveChatMessage(ChatModel obj) {
		Session s = new Session(context);
		s.prepareSave(obj).save();
		s.destroy();
	}

	/**
	 * 按用户id分页查询部分聊天记录，按时间正序返回
	 * @param useridKey
	 * @param cnt
	 * @param offset
	 * @return
	 */
	public ArrayList<ChatModel> getChatHistory(int useridKey,int cnt,int offset) {
		Session s = new Session(context);

		// The limit is appended to the order clause, so the query returns the newest cnt rows
		// after skipping offset rows. For example, cnt 20 and offset 20 give the 21st to 40th
		// newest messages.
		String limitSql = String.format("LIMIT %d OFFSET %d", cnt, offset);
		ArrayList<ChatModel> results = (ArrayList<ChatModel>) s.prepareLoad(ChatModel.class)
				.setSelection("userid =? ", new String[] { String.valueOf(useridKey) })
				.setOrder("_id desc "+limitSql)
				.load();
		s.destroy();
		ArrayList<ChatModel> chatHistory=new ArrayList<ChatModel>();
		// Reverses the newest-first page into oldest-first order. For example, ids 40, 39, 38
		// become 38, 39, 40.
		for(int i=results.size()-1;i>-1;i--){
			chatHistory.add(results.get(i));
		}
		return chatHistory;
	}

	/**
	 * Groups three int constants valued 0, 1 and 2.
	 */
	public class Flags {

		public static final int KIND_ONE = 0;
		public static final int KIND_TWO = 1;
		public static final int KIND_THREE = 2;
	}
	
}
