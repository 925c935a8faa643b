/*
 * Connects native game code to the MRGS authentication SDK on Android, covering sign-in, user
 * data, achievements and leaderboards, with networks picked by integer ids. Most public methods
 * move their work to the main thread through invokeUiThreadIfNeeded and return at once. They then
 * call the MRGS Facebook, MY_GAMES or Google Sign-In singleton, and SDK results come back to the
 * declared native on* methods, mostly by way of threadHelper. isLoggedIn, logout and getAuthInfo
 * instead answer or wait on the caller's thread. Shared state is threadHelper plus
 * mScoreListCursors, which lets gamesGetMoreScores continue a list only after
 * onGamesScoreListSuccess has delivered a cursor id from gamesGetScores or an earlier page.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookSdk;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignIn;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class MCSocialCpp {
	static final String LOG_TAG = "MCSocialCpp.log";

	/**
	 * Action codes that gamesAchievementAction switches on. AchievementCallback hands the same
	 * code back to native code, so each result can be matched to the action that was asked for.
	 */
	private static final int ACHIEVEMENT_ACTION_UNLOCK = 1;
	private static final int ACHIEVEMENT_ACTION_REVEAL = 2;
	private static final int ACHIEVEMENT_ACTION_INCREMENT = 3;
	private static final int ACHIEVEMENT_ACTION_SET_STEPS = 4;

	/**
	 * Score list kinds accepted by gamesGetScores. The kind is stored with every cursor so that
	 * later pages from gamesGetMoreScores are reported under the same kind.
	 */
	private static final int SCORE_LIST_TYPE_TOP = 1;
	private static final int SCORE_LIST_TYPE_PLAYER_CENTERED = 2;

	/**
	 * By default, native callbacks run on whatever thread the SDK delivered them on. Replace this
	 * helper to route them to the thread the native side expects. Every on*Success and on*Error
	 * call in this class goes through it, except the early errors in gamesGetAchievementList and
	 * gamesAchievementAction and the already-logged-in path in login.
	 */
	public static MCSocialThreadHelper threadHelper = new MCSocialThreadHelper() {
		@Override
		public void runOnNecessaryThread(Runnable runnable) {
			// Running the runnable inline leaves the native call on whatever thread delivered the
			// SDK result.
			runnable.run();
		}
	};

	public static String getVkSDKVersion() {
		return "";
	}

	public static String getFbSDKVersion() {
		return FacebookSdk.getSdkVersion();
	}

	/**
	 * The result arrives only later, as onLoginSuccess or onLoginError, because the work is queued
	 * on the main thread when called from elsewhere.
	 */
	public static void login(final int socialId) {
		Log.i(LOG_TAG, "login(" + socialId + ")");

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// Anything thrown while resolving the network or starting the SDK login is wrapped
				// in an MRGSError with code 0 and the exception's text. That way native code still
				// receives an error callback instead of losing the failure on the main thread.
				try {
					MRGSAuthenticationNetwork network = MRGSAuthenticationNetwork.fromInt(socialId);
					MRGSAuthentication social = getSocial(socialId);
					switch (network) {
						case FACEBOOK:
							// Facebook alone is checked for an existing session, so a signed-in
							// user is reported as a success without opening the login flow again.
							// Every other network goes straight to social.login.
							if(social.isLoggedIn()){
								onLoginSuccess(socialId);
							}else{
								// MRGSFacebook.getInstance() is the same object that getSocial
								// returns for FACEBOOK. Login is started against the activity
								// MRGService currently reports.
								MRGSFacebook.getInstance().login(MRGService.getInstance().getCurrentActivity(), new LoginCallback(socialId));
							}
							break;
						case MY_GAMES:
						case AMAZON:
						case GOOGLE_GAMES:
						default:
							// Through getSocial, MY_GAMES and AMAZON reach MRGSMyGames and
							// GOOGLE_GAMES reaches MRGSGoogleSignIn. LoginCallback keeps the
							// requested socialId for its error path.
							social.login(MRGService.getInstance().getCurrentActivity(), new LoginCallback(socialId));
					}
				} catch (final Throwable e) {
					Log.i(LOG_TAG, "Failed to login to social " + socialId);
					threadHelper.runOnNecessaryThread(new Runnable() {
						@Override
						public void run() {
							onLoginError(socialId, MCSocialException.fromMRGSError(socialId, new MRGSError(0, String.valueOf(e)), "login"));
						}
					});
				}
			}
		});
	}

	/**
	 * Reads SDK state directly on the caller's thread, with no move to the main thread.
	 */
	public static boolean isLoggedIn(final int socialId){
		MRGSAuthentication social = getSocial(socialId);
		return social != null && social.isLoggedIn();
	}

	/**
	 * Blocks the caller for at most one second. Called on the main thread, the runnable runs
	 * inline and the latch is already zero, so await returns at once. From another thread, a main
	 * thread busy for more than a second lets this return while logout is still queued. An
	 * interrupt ends the wait early and is not rethrown.
	 */
	public static void logout(final int socialId) {
		Log.i(LOG_TAG, "logout(" + socialId + ")");

		final CountDownLatch latch = new CountDownLatch(1);
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				getSocial(socialId).logout();
				latch.countDown();
			}
		});

		try {
			latch.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	public static MRGSAuthInfo getAuthInfo(final int socialId) {
		Log.i(LOG_TAG, "getAuthInfo(" + socialId + ")");

		final MRGSAuthInfo[] authInfo = new MRGSAuthInfo[1];
		// The FutureTask wraps an empty Runnable and acts only as a one-shot signal. get() blocks
		// until the SDK callback calls run(), and completing the task makes the write to
		// authInfo[0] visible to the waiting thread.
		FutureTask ft = new FutureTask<>(() -> { }, new Object());

		// Unlike most methods here, the token request starts on the caller's thread rather than
		// through invokeUiThreadIfNeeded.
		MRGSAuthentication social = getSocial(socialId);
		social.getAccessToken(new BiConsumer<MRGSAccessToken, MRGSError>() {

			@Override
			public void accept(MRGSAccessToken mrgsAccessToken, MRGSError error) {
				// A missing token yields a default MRGSAuthInfo instead of null, so native code
				// gets an object whenever the callback ran before get() returned.
				if (mrgsAccessToken != null) {
					authInfo[0] = MRGSAuthInfo.FromMRGSAccessToken(mrgsAccessToken);
				} else {
					authInfo[0] = new MRGSAuthInfo();
				}

				ft.run();
			}
		});
		// get() has no timeout, so the caller waits as long as the SDK takes to answer. If the
		// wait is interrupted, the error is only logged and authInfo[0] may still be null when
		// returned.
		try {
			ft.get();
		} catch (ExecutionException e) {
			Log.e(LOG_TAG, "getAuthInfo Error: " + e);
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "getAuthInfo Error: " + e);
			e.printStackTrace();
		}

		return authInfo[0];
	}

	/**
	 * Native methods are bound through JNI when first called. Calling any of them before the
	 * library that implements them is loaded throws UnsatisfiedLinkError.
	 */
	private static native void onGetAuthInfoCallback(MRGSAuthInfo authinfo, int socialId);

	public static native void onGetAccountPermissionResult(boolean result, int socialId);

	public static void getCurrentUser(final int socialId) {
		Log.i(LOG_TAG, "getCurrentUser(" + socialId + ")");

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// Passing true makes UserCallback report to onCurrentUserSuccess and
				// onCurrentUserError rather than onUserSuccess and onUserError.
				getSocial(socialId).getCurrentUser(new UserCallback(true, socialId));
			}
		});
	}

	public static void facebookOpenGraphTimeline() {

	}

	private native static void onFacebookOpenGraphSuccess(String postId);

	private native static void onFacebookOpenGraphError(MCSocialException exception);

	private native static void onLoginSuccess(int socialId);

	private native static void onLoginError(int socialId, MCSocialException exception);

	private native static void onPostSuccess(int socialId, String postId);

	private native static void onPostError(int socialId, MCSocialException exception);

	private native static void onInviteSuccess(int socialId, String inviteId, List<String> ids);

	private native static void onInviteError(int socialId, MCSocialException exception);

	private native static void onPostDialogSuccess(int socialId, String dialogId);

	private native static void onPostDialogError(int socialId, MCSocialException exception);

	private native static void onFriendsIdsSuccess(int socialId, List<String> ids);

	private native static void onFriendsIdsError(int socialId, MCSocialException exception);

	private native static void onIsGroupMemberCallback(int socialId, String groupId, boolean isGroupMember);

	private native static void onIsGroupMemberError(int socialId, String groupId, MCSocialException exception);

	private native static void onJointGroupSuccess(int socialId, String groupId);

	private native static void onJointGroupError(int socialId, String groupId, MCSocialException exception);

	private native static void onLeaveGroupSuccess(int socialId, String groupId);

	private native static void onLeaveGroupError(int socialId, String groupId, MCSocialException exception);

	private native static void onUsersError(int socialId, MCSocialException exception);

	private native static void onUserSuccess(int socialId, MRGSUser user);

	private native static void onUserError(int socialId, MCSocialException exception);

	private native static void onCurrentUserSuccess(int socialId, MRGSUser user);

	private native static void onCurrentUserError(int socialId, MCSocialException exception);

	private native static void onTwitterIdsSuccess(boolean areFriends, List<String> ids);

	private native static void onTwitterIdsError(boolean areFriends, MCSocialException exception);

	public static void gamesLogin(final int socialId, boolean silentAuth) {
		// Any network id other than GOOGLE_GAMES returns immediately, and native code gets no
		// callback for it.
		if (socialId != MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue()) {
			return;
		}

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				Activity activity = MRGService.getInstance().getCurrentActivity();
				// LoginCallback reports success with the network id taken from the returned
				// credentials, not with socialId.
				MRGSGoogleSignIn.getInstance().login(activity, new LoginCallback(socialId));
			}
		});
	}

	public static void checkIsGoogleGamesLoggedIn() {
		Log.i(LOG_TAG, "checkIsGoogleGamesLoggedIn()");

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// The result is read on the main thread and handed straight to
				// onIsGooglePlayLoggedInCallback, without going through threadHelper.
				boolean result = MRGSGoogleSignIn.getInstance().isLoggedIn();
				Log.i(LOG_TAG, "checkIsGoogleGamesLoggedIn:" + result);
				onIsGooglePlayLoggedInCallback(result);
			}
		});
	}

	public static void getGamesAuthInfoAsync() {
		Log.i(LOG_TAG, "getGamesAuthInfoAsync()");

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MRGSGoogleSignIn.getInstance().getAccessToken(new BiConsumer<MRGSAccessToken, MRGSError>() {
					@Override
					public void accept(final MRGSAccessToken result, MRGSError e) {
						// A null token produces no native call, so a failure here is silent for
						// native code. On success, onGetAuthInfoCallback runs directly on the
						// SDK's callback thread, not through threadHelper. The network id sent
						// with it is derived from MRGSGoogleSignIn.getSocialId() via fromString.
						if (result != null) {
							Log.i(LOG_TAG, "getGamesAuthInfoAsync info = " + result);
							onGetAuthInfoCallback(MRGSAuthInfo.FromMRGSAccessToken(result), MRGSAuthenticationNetwork.fromString(MRGSGoogleSignIn.getInstance().getSocialId()).getValue());
						}
					}
				});
			}
		});
	}

	private native static void onGamesAchievementActionSuccess(int action, String achievementId);

	private native static void onGamesAchievementActionError(int action, String achievementId, MCSocialException mcSocialError);

	public static void gamesShowAchievements() {
		Log.i(LOG_TAG, "gamesShowAchievements()");

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MRGSAchievements achievements = MRGSGoogleSignIn.getInstance().getAchievements();
				// A missing achievements object and any showAll error are only logged or dropped.
				// This call never produces a native callback.
				if (achievements == null) {
					return;
				}
				achievements.showAll(new MRGSAchievements.MRGSShowAchievementsCallback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(MRGSError error) {
						Log.e(LOG_TAG, "Error while showing all achievements");
					}
				});
			}
		});
	}

	private native static void onGamesAchievementListSuccess(List<MRGSAchievements.MRGSAchievement> achievements);

	private native static void onGamesAchievementListError(MCSocialException mcSocialError);

	public static void gamesGetAchievementList(final boolean forceLoad) {
		Log.i(LOG_TAG, "gamesGetAchievementList()");

		invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSAchievements achievements = MRGSGoogleSignIn.getInstance().getAchievements();
                if (achievements == null) {
                    onGamesAchievementListError(null);
                    return;
                }

                // forceLoad goes to the SDK unchanged, and both outcomes are handed to native code
                // through threadHelper.
                achievements.getList(forceLoad, new MRGSAchievements.MRGSAchievementListCallback() {
                    @Override
                    public void onSuccess(List<MRGSAchievements.MRGSAchievement> achievements) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesAchievementListSuccess(achievements);
                            }
                        });
                    }

                    @Override
                    public void onError(MRGSError error) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onGamesAchievementListError(MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "gamesGetAchievementList"));
                            }
                        });
                    }
                });
            }
        });
	}

	public static void gamesAchievementAction(final int action, final String achievementId, final int cnt) {
		Log.i(LOG_TAG, String.format("gamesAchievementAction('%s', '%s')", action, achievementId));

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// Only INCREMENT and SET_STEPS use cnt. An unknown action is only logged, and
				// native code receives no callback. A null achievements object is reported as an
				// error with a null exception, as in gamesGetAchievementList.
				MRGSAchievements achievements = MRGSGoogleSignIn.getInstance().getAchievements();
				if (achievements == null) {
					onGamesAchievementActionError(action, achievementId, null);
					return;
				}
				switch (action) {
					case ACHIEVEMENT_ACTION_UNLOCK:
						achievements.unlock(achievementId, new AchievementCallback(action));
						break;
					case ACHIEVEMENT_ACTION_REVEAL:
						achievements.reveal(achievementId, new AchievementCallback(action));
						break;
					case ACHIEVEMENT_ACTION_INCREMENT:
						achievements.increment(achievementId, cnt, new AchievementCallback(action));
						break;
					case ACHIEVEMENT_ACTION_SET_STEPS:
						achievements.setSteps(achievementId, cnt, new AchievementCallback(action));
						break;
					default:
						Log.w(LOG_TAG, "Unknown achievement action: " + action);
				}
			}
		});
	}

	public static void gamesShowLeaderboard(final String leaderboardId) {
		Log.i(LOG_TAG, String.format("gamesShowLeaderboard(%s)", leaderboardId));

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// A null or empty id opens the full leaderboard list, and any other value opens
				// that single leaderboard. Errors from either path are only logged, with no native
				// callback.
				if (leaderboardId == null || leaderboardId.length() == 0) {
					MRGSGoogleSignIn.getInstance().getLeaderBoards().showAll(new MRGSLeaderBoards.MRGSShowLeaderboardCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(String leaderboardId, MRGSError error) {
							Log.e(LOG_TAG, "Error while showing all leaderboards");
						}
					});
				} else {
					MRGSGoogleSignIn.getInstance().getLeaderBoards().show(leaderboardId, new MRGSLeaderBoards.MRGSShowLeaderboardCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(String leaderboardId, MRGSError error) {
							Log.e(LOG_TAG, "Error while showing leaderboard with id=" + leaderboardId);
						}
					});
				}
			}
		});
	}

	private native static void onGamesLeaderboardListSuccess(List<MRGSLeaderBoards.MRGSLeaderboard> leaderboards);

	private native static void onGamesLeaderboardListError(MCSocialException mcSocialError);

	public static void gamesGetLeaderboardList(final boolean forceLoad) {
		Log.i(LOG_TAG, "gamesGetLeaderboardList()");

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// forceLoad is passed through, and the SDK's list reaches
				// onGamesLeaderboardListSuccess as is.
				MRGSGoogleSignIn.getInstance().getLeaderBoards().getList(forceLoad, new MRGSLeaderBoards.MRGSLeaderboardListCallback() {
					@Override
					public void onSuccess(final List<MRGSLeaderBoards.MRGSLeaderboard> mcsLeaderboards) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								onGamesLeaderboardListSuccess(mcsLeaderboards);
							}
						});
					}

					@Override
					public void onError(final MRGSError error) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								onGamesLeaderboardListError(MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "gamesGetLeaderboardList"));
							}
						});

					}
				});
			}
		});
	}

	private native static void onGamesCurrentPlayerScoreSuccess(MRGSScore score, int socialId);

	private native static void onGamesCurrentPlayerScoreError(MCSocialException mcSocialError);

	public static void gamesGetCurrentPlayerScore(final String leaderboardId, final int timeSpan, final int collection) {
		Log.i(LOG_TAG, "gamesGetCurrentPlayerScore");

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// timeSpan and collection go to the SDK without any check. The success path logs
				// score.getDisplayRank() on the SDK thread before handing the score over, tagged
				// with the GOOGLE_GAMES id.
				MRGSGoogleSignIn.getInstance().getLeaderBoards().getCurrentPlayerScore(leaderboardId, timeSpan, collection, new MRGSLeaderBoards.MRGSGetScoreCallback() {
					@Override
					public void onSuccess(final MRGSScore score) {
						Log.i(LOG_TAG, "gamesGetCurrentPlayerScore.onSuccess " + score.getDisplayRank());
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								onGamesCurrentPlayerScoreSuccess(score, MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue());
							}
						});
					}

					@Override
					public void onError(String leaderboardId, final MRGSError error) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								onGamesCurrentPlayerScoreError(MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "gamesGetCurrentPlayerScore"));
							}
						});
					}
				});
			}
		});
	}

	private native static void onGamesSubmitScoreSuccess(String leaderboardId, long score);

	private native static void onGamesSubmitScoreError(String leaderboardId, long score, MCSocialException mcSocialError);

	public static void gamesSubmitScore(final String leaderboardId, final long value) {
		Log.i(LOG_TAG, String.format("gamesSubmitScore(%s, %d)", leaderboardId, value));

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// Both outcomes report value, the score this method was called with, rather than
				// the score the SDK passes to onSuccess. The leaderboard id comes from the SDK.
				// Example: gamesSubmitScore("lb", 500) that succeeds calls
				// onGamesSubmitScoreSuccess with the SDK's id and 500.
				MRGSGoogleSignIn.getInstance().getLeaderBoards().submitScore(leaderboardId, value, new MRGSLeaderBoards.MRGSSubmitScoreCallback() {
					@Override
					public void onSuccess(String leaderboardId, long score) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								onGamesSubmitScoreSuccess(leaderboardId, value);
							}
						});
					}

					@Override
					public void onError(final String leaderboardId, final MRGSError error) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								onGamesSubmitScoreError(leaderboardId, value, MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "gamesSubmitScore"));
							}
						});
					}
				});
			}
		});
	}

	private native static void onGamesScoreListSuccess(String leaderboardId, int scoreListType, List<MRGSScore> scores, String cursorId, int socialId);

	private native static void onGamesScoreListError(String leaderboardId, int scoreListType, MCSocialException mcSocialError);

	/**
	 * Shared by gamesGetScores and gamesGetMoreScores. It remembers the leaderboard and list kind
	 * of the request so that every page it receives can be stored and reported with them.
	 */
	private static class GetScoreListCallback implements MRGSLeaderBoards.MRGSGetScoreListCallback {
		private final String leaderboardId;
		private final int mType;

		GetScoreListCallback(String leaderboardId, int type) {
			this.leaderboardId = leaderboardId;
			this.mType = type;
		}

		@Override
		public void onSuccess(final List<MRGSScore> list) {
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					// Every page that arrives gets a fresh random cursor id. The page, leaderboard
					// and kind are stored under that id before native code hears of it, so the
					// cursor is already in the map when native code can pass it to
					// gamesGetMoreScores.
					final String cursorId = UUID.randomUUID().toString();
					mScoreListCursors.put(cursorId, new ScoreListCursorInfo(list, leaderboardId, mType));
					onGamesScoreListSuccess(leaderboardId, mType, list, cursorId, MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue());
				}
			});
		}

		@Override
		public void onError(final String leaderboardId, final MRGSError error) {
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					// leaderboardId here is the SDK's argument, which shadows the field, while the
					// list kind comes from mType.
					onGamesScoreListError(leaderboardId, mType, MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "GetScoreListCallback"));
				}
			});
		}
	}

	public static void gamesGetScores(final String leaderboardId, final int type, final int timeSpan, final int collection, final int maxResult, final boolean forceLoad) {
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// The type picks the SDK request. Any value other than 1 or 2 is logged and gets
				// no native callback. Example: type 2 calls getPlayerCenteredScores, and its page
				// is reported with scoreListType 2.
				switch (type) {
					case SCORE_LIST_TYPE_TOP:
						Log.i(LOG_TAG, String.format("gamesGetTopScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
						MRGSGoogleSignIn.getInstance().getLeaderBoards().getTopScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(leaderboardId, type));
						break;
					case SCORE_LIST_TYPE_PLAYER_CENTERED:
						Log.i(LOG_TAG, String.format("gamesGetPlayerCenteredScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
						MRGSGoogleSignIn.getInstance().getLeaderBoards().getPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(leaderboardId, type));
						break;
					default:
						Log.i(LOG_TAG, "Unknown score list type: " + type);
						break;
				}
			}
		});
	}

	public static void gamesGetMoreScores(final String cursorId, final int maxResult, final int pageDirection) {
		// The lookup runs on the calling thread before any move to the main thread. An unknown id
		// is logged and returns with no callback. A null cursorId makes Hashtable throw
		// NullPointerException.
		if (!mScoreListCursors.containsKey(cursorId)) {
			Log.e(LOG_TAG, String.format("Wrong cursor (%s) passed while getting more scores", cursorId));
			return;
		}
		Log.i(LOG_TAG, String.format("gamesGetMoreScores(%s, %d, %d)", cursorId, maxResult, pageDirection));

		final ScoreListCursorInfo prevResult = mScoreListCursors.get(cursorId);

		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// The SDK gets the cursor id as given, and the new callback reuses the stored
				// leaderboard and kind. Example: cursor A from a TOP list on "lb1" gives a next
				// page stored under a new cursor B with "lb1" and kind 1, while A stays in the
				// map.
				MRGSGoogleSignIn.getInstance().getLeaderBoards().getMoreScores(cursorId, maxResult, pageDirection, new GetScoreListCallback(prevResult.leaderboardId, prevResult.type));
			}
		});
	}

	private native static void onIsGooglePlayLoggedInCallback(boolean IsLoggedIn);

	static void invokeUiThreadIfNeeded(Runnable runnable) {
		// On the main thread the runnable finishes before this returns. From any other thread it
		// is queued on the main Looper through a new Handler and this returns at once, so callers
		// cannot assume the work has started.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(runnable);
		}
	}

	private static MRGSAuthentication getSocial(int socialId) {
		MRGSAuthenticationNetwork network = MRGSAuthenticationNetwork.fromInt(socialId);
		// MY_GAMES and AMAZON share MRGSMyGames. Any network without its own case falls back to
		// MRGSFacebook.
		switch (network) {
			case FACEBOOK:
				return MRGSFacebook.getInstance();
			case MY_GAMES:
			case AMAZON:
				return MRGSMyGames.getInstance();
			case GOOGLE_GAMES:
				return MRGSGoogleSignIn.getInstance();
			default:
				return MRGSFacebook.getInstance();
		}
	}

	/**
	 * Per-cursor record. gamesGetMoreScores reads leaderboardId and type from it, and scoreList
	 * holds the page the cursor was created for.
	 */
	private static class ScoreListCursorInfo {
		List<MRGSScore> scoreList;
		String leaderboardId;
		int type;

		ScoreListCursorInfo(List<MRGSScore> scoreList, String leaderboardId, int type) {
			this.scoreList = scoreList;
			this.leaderboardId = leaderboardId;
			this.type = type;
		}
	}

	/**
	 * Written on whatever thread threadHelper uses and read on the caller's thread in
	 * gamesGetMoreScores. Hashtable's synchronized methods keep those accesses consistent, and it
	 * rejects null keys and values.
	 */
	private static final Map<String, ScoreListCursorInfo> mScoreListCursors = new Hashtable<>();

	private static class LoginCallback implements MRGSLoginCallback {
		final int socialId;

		LoginCallback(int socialId) {
			this.socialId = socialId;
		}

		@Override
		public void onSuccess(final MRGSCredentials credentials) {
			// Success reports the network named in the returned credentials, converted with
			// fromString, rather than the socialId this callback was built with. onError uses the
			// stored socialId.
			Log.i(LOG_TAG, "OnLoginSuccess(" + MRGSAuthenticationNetwork.fromString(credentials.getSocialId()).getValue() + ")");
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					onLoginSuccess(MRGSAuthenticationNetwork.fromString(credentials.getSocialId()).getValue());
				}
			});
		}

		@Override
		public void onError(final  MRGSError mrgsError) {
			Log.i(LOG_TAG, "OnLoginError(" + socialId + ") " + mrgsError.toString());
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					onLoginError(socialId, MCSocialException.fromMRGSError(socialId, mrgsError, "LoginCallback"));
				}
			});
		}
	}

	private static class UserCallback implements MRGSAuthentication.UserCallback {
		final boolean mCurrentUser;
		final int socialId;

		public UserCallback(boolean currentUser, int socialId) {
			this.mCurrentUser = currentUser;
			this.socialId = socialId;
		}

		@Override
		public void onSuccess(final MRGSUser mrgsUser) {
			// mCurrentUser is fixed at construction and chooses between the current-user and the
			// plain user native methods on both paths.
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					if (mCurrentUser) {
						onCurrentUserSuccess(socialId, mrgsUser);
					} else {
						onUserSuccess(socialId, mrgsUser);
					}
				}
			});
		}

		@Override
		public void onError(final MRGSError ex) {
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					if (mCurrentUser) {
						onCurrentUserError(socialId, MCSocialException.fromMRGSError(socialId, ex, "UserCallback"));
					} else {
						onUserError(socialId, MCSocialException.fromMRGSError(socialId, ex, "UserCallback"));
					}
				}
			});
		}
	}

	private static class AchievementCallback implements MRGSAchievements.MRGSAchievementCallback {
		private final int mAction;

		AchievementCallback(int action) {
			this.mAction = action;
		}

		@Override
		public void onSuccess(final String achievementId) {
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					// The action code stored at construction is passed back, so native code knows
					// which of the four requests succeeded.
					onGamesAchievementActionSuccess(mAction, achievementId);
				}
			});
		}

		@Override
		public void onError(final String achievementId, final  MRGSError error) {
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					// The context label carries the action code, for example "AchievementCallback
					// action=3" for an increment. The network id is always that of GOOGLE_GAMES.
					onGamesAchievementActionError(mAction, achievementId, MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "AchievementCallback action=" + mAction));
				}
			});
		}
	}

	/**
	 * Returns a fixed string held in this class, not a value read from any SDK.
	 */
	public static String getVersion() {
		return "5.0.4";
	}
}
