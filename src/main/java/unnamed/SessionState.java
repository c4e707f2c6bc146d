/*
 * Holds the auth token, login state and device id in static fields shared by the whole process.
 * They start as empty strings and false, with plain getters and setters and no synchronization.
 */
package unnamed;

 public class SessionState {
		public static String authToken = "";
		public static Boolean loggedIn = false;
		public static String deviceId = "";
		
		public static String getAuthToken(){
			 return authToken;
		}
		public static String getDeviceId(){
			 return deviceId;
		}
		public static void setAuthToken(String authToken){
			SessionState.authToken = authToken;
		}
		public static void setLoggedIn(Boolean loggedIn){
			SessionState.loggedIn = loggedIn;
		}
		public static Boolean isLoggedIn(){
			return loggedIn;
		}
	}
