package tk.vallerel.friends.bungee.cmd;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import tk.vallerel.friends.Language;
import tk.vallerel.friends.bungee.utils.SendUtils;
import tk.vallerel.friends.plugin.database.Database;
import tk.vallerel.friends.plugin.profile.Profile;

/**
 * Handles the /amigo command and its subcommands for players. Senders that are not players get no
 * response.
 */
public class FriendsCommand extends Commands {

	public FriendsCommand() {
		super("amigo");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer player = (ProxiedPlayer) sender;
			// The sender's profile is created if missing on every call, including help and unknown
			// actions.
			Profile profile = Profile.createOrLoadProfile(player.getName());
			if (args.length == 0) {
				sendHelp(player);
			} else {
				// Actions match case-insensitively. Anything unrecognised falls through to the
				// help text.
				String action = args[0];
				if (action.equalsIgnoreCase("aceitar")) {
					if (args.length < 2) {
						player.sendMessage(TextComponent.fromLegacyText(Language.messages$accept$usage));
					} else {
						String target = args[1];
						if (target.equalsIgnoreCase(player.getName())) {
							SendUtils.sendReplacedMessage(player, Language.messages$accept$self, "");
						} else {
							// Unknown names come back as null and end the action here.
							Profile ptarget = Profile.loadIfExists(target);
							if (ptarget == null) {
								SendUtils.sendReplacedMessage(player, Language.messages$unknown_user, target);
							} else {
								// Blacklists are checked in both directions before friend or
								// request state, so a block on either side stops the accept.
								if (profile.getBlackList().isInBlackList(ptarget.getPlayerName())) {
									SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_target, target);
								} else {
									if (ptarget.getBlackList().isInBlackList(profile.getPlayerName())) {
										SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_self, target);
									} else {
										if (ptarget.getFriends().isFriend(profile.getPlayerName())) {
											SendUtils.sendReplacedMessage(player, Language.messages$already_friends, target);
										} else {
											// A request is stored on the inviter's profile under
											// the invitee's name. An invite therefore exists only
											// if the target's list holds the sender.
											if (!ptarget.getRequests().isRequested(profile.getPlayerName()))
												SendUtils.sendReplacedMessage(player, Language.messages$no_invite, "");
											else {
												// Both friend lists change before either save, so
												// the pair stays symmetric. The request is dropped
												// in the same step so it cannot be accepted twice.
												profile.getFriends().addFriend(ptarget.getPlayerName());
												ptarget.getFriends().addFriend(profile.getPlayerName());
												ptarget.getRequests().removeRequest(profile.getPlayerName());
												profile.save();
												ptarget.save();

												SendUtils.sendReplacedMessage(player, Language.messages$accept$accepted_self, ptarget.getPlayerName());
												// An offline target's profile is destroyed only
												// after it was saved. An online target is notified
												// instead.
												if (!ptarget.isCurrentOnline()) ptarget.destroy();
												else SendUtils.sendReplacedMessage(ptarget, Language.messages$accept$accepted_target, player.getName());
											}
										}
									}
									ptarget = null;
								}
							}
						}
					}
				} else if (action.equalsIgnoreCase("add")) {
					if (args.length < 2) {
						SendUtils.sendReplacedMessage(player, Language.messages$add$usage, "");
					} else {
						String target = args[1];
						if (target.equalsIgnoreCase(player.getName())) {
							SendUtils.sendReplacedMessage(player, Language.messages$add$self, "");
						} else {
							Profile ptarget = Profile.loadIfExists(target);
							if (ptarget == null) {
								SendUtils.sendReplacedMessage(player, Language.messages$unknown_user, target);
							} else {
								if (profile.getBlackList().isInBlackList(ptarget.getPlayerName())) {
									SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_target, target);
								} else {
									if (ptarget.getBlackList().isInBlackList(profile.getPlayerName())) {
										SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_self, target);
									} else {
										if (ptarget.getFriends().isFriend(profile.getPlayerName())) {
											SendUtils.sendReplacedMessage(player, Language.messages$already_friends, target);
										} else {
											// The sender holds at most one outgoing request per
											// target.
											if (profile.getRequests().isRequested(ptarget.getPlayerName())) {
												SendUtils.sendReplacedMessage(player, Language.messages$add$already_envited, target);
											} else {
												// If the target already invited the sender, adding
												// acts as accepting that invite.
												if (ptarget.getRequests().isRequested(profile.getPlayerName())) {
													profile.getFriends().addFriend(ptarget.getPlayerName());
													ptarget.getFriends().addFriend(profile.getPlayerName());
													ptarget.getRequests().removeRequest(profile.getPlayerName());
													profile.save();
													ptarget.save();

													SendUtils.sendReplacedMessage(player, Language.messages$accept$accepted_self, target);
													if (!ptarget.isCurrentOnline()) ptarget.destroy();
													else SendUtils.sendReplacedMessage(ptarget, Language.messages$accept$accepted_target, player.getName());
												} else {
													// A new invite changes only the sender's profile, so
													// only it is saved.
													profile.getRequests().addRequest(ptarget.getPlayerName());
													profile.save();
													SendUtils.sendReplacedMessage(player, Language.messages$add$envited_self, target);
													if (!ptarget.isCurrentOnline()) ptarget.destroy();
													else SendUtils.sendReplacedMessage(ptarget, Language.messages$add$envited_target, player.getName());
												}
											}
										}
									}
									ptarget = null;
								}
							}
						}
					}
				} else if (action.equalsIgnoreCase("ajuda")) {
					sendHelp(player);
				} else if (action.equalsIgnoreCase("cancelar")) {
					if (args.length < 2) {
						SendUtils.sendReplacedMessage(player, Language.messages$cancelar$usage, "");
					} else {
						String target = args[1];
						if (target.equalsIgnoreCase(player.getName())) {
							SendUtils.sendReplacedMessage(player, Language.messages$cancelar$self, "");
						} else {
							Profile ptarget = Profile.loadIfExists(target);
							if (ptarget == null) {
								SendUtils.sendReplacedMessage(player, Language.messages$unknown_user, target);
							} else {
								if (profile.getBlackList().isInBlackList(ptarget.getPlayerName())) {
									SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_target, target);
								} else {
									if (ptarget.getBlackList().isInBlackList(profile.getPlayerName())) {
										SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_self, target);
									} else {
										if (ptarget.getFriends().isFriend(profile.getPlayerName())) {
											SendUtils.sendReplacedMessage(player, Language.messages$already_friends, target);
										} else {
											if (!profile.getRequests().isRequested(ptarget.getPlayerName()))
												SendUtils.sendReplacedMessage(player, Language.messages$cancelar$no_envite, target);
											else {
												// Cancelling removes the sender's own outgoing
												// request. The target's profile is left unchanged
												// and unsaved.
												profile.getRequests().removeRequest(ptarget.getPlayerName());
												profile.save();

												SendUtils.sendReplacedMessage(player, Language.messages$cancelar$canceled_self, target);
												if (!ptarget.isCurrentOnline()) ptarget.destroy();
												else SendUtils.sendReplacedMessage(ptarget, Language.messages$cancelar$canceled_target, player.getName());
											}
										}
									}
									ptarget = null;
								}
							}
						}
					}
				} else if (action.equalsIgnoreCase("desbloquear")) {
					if (args.length < 2) {
						SendUtils.sendReplacedMessage(player, Language.messages$desbloquear$usage, "");
					} else {
						String target = args[1];
						Profile ptarget = Profile.loadIfExists(target);
						if (target.equalsIgnoreCase(player.getName())) {
							SendUtils.sendReplacedMessage(player, Language.messages$desbloquear$self, "");
						} else {
							if (ptarget == null) {
								SendUtils.sendReplacedMessage(player, Language.messages$unknown_user, target);
							} else {
								if (!profile.getBlackList().isInBlackList(ptarget.getPlayerName())) {
									SendUtils.sendReplacedMessage(player, Language.messages$desbloquear$not_blacklisted, target);
								} else {
									// Unblocking touches only the sender's list. Friendships and
									// requests cleared by the block are not restored.
									profile.getBlackList().removeFromBlackList(ptarget.getPlayerName());
									profile.save();
									SendUtils.sendReplacedMessage(player, Language.messages$desbloquear$removed, target);
									if (!ptarget.isCurrentOnline()) ptarget.destroy();
								}
							}
						}
					}
				} else if (action.equalsIgnoreCase("amizades")) {
					// A non-numeric argument keeps page 1, and zero or negative numbers are
					// rejected. Pages past the end are reported by the listing method.
					int page = 1;
					if (args.length > 1) {
						try {
							page = Integer.parseInt(args[1]);
						} catch (NumberFormatException e) {
						}
					}
					if (page < 1) SendUtils.sendReplacedMessage(player, Language.messages$integer, "");
					else listFriends(player, profile, page);

				} else if (action.equalsIgnoreCase("excluir")) {
					if (args.length < 2) {
						SendUtils.sendReplacedMessage(player, Language.messages$excluir$usage, "");
					} else {
						String target = args[1];
						if (target.equalsIgnoreCase(player.getName())) {
							SendUtils.sendReplacedMessage(player, Language.messages$excluir$self, "");
						} else {
							Profile ptarget = Profile.loadIfExists(target);
							if (ptarget == null) {
								SendUtils.sendReplacedMessage(player, Language.messages$unknown_user, target);
							} else {
								if (profile.getBlackList().isInBlackList(ptarget.getPlayerName())) {
									SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_target, target);
								} else {
									if (ptarget.getBlackList().isInBlackList(profile.getPlayerName())) {
										SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_self, target);
									} else {
										if (!ptarget.getFriends().isFriend(profile.getPlayerName())) {
											SendUtils.sendReplacedMessage(player, Language.messages$not_friends, target);
										} else {
											// Removal is applied to both profiles and both are
											// saved, keeping the friendship symmetric.
											profile.getFriends().removeFriend(ptarget.getPlayerName());
											ptarget.getFriends().removeFriend(profile.getPlayerName());
											profile.save();
											ptarget.save();
											SendUtils.sendReplacedMessage(player, Language.messages$excluir$success_self, target);
											if (!ptarget.isCurrentOnline()) ptarget.destroy();
											else SendUtils.sendReplacedMessage(ptarget, Language.messages$excluir$success_target, player.getName());
										}
									}
									ptarget = null;
								}
							}
						}
					}
				} else if (action.equalsIgnoreCase("recusar")) {
					if (args.length < 2) {
						SendUtils.sendReplacedMessage(player, Language.messages$recusar$usage, "");
					} else {
						String target = args[1];
						if (target.equalsIgnoreCase(player.getName())) {
							SendUtils.sendReplacedMessage(player, Language.messages$recusar$self, "");
						} else {
							Profile ptarget = Profile.loadIfExists(target);
							if (ptarget == null) {
								SendUtils.sendReplacedMessage(player, Language.messages$unknown_user, target);
							} else {
								if (profile.getBlackList().isInBlackList(ptarget.getPlayerName())) {
									SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_target, target);
								} else {
									if (ptarget.getBlackList().isInBlackList(profile.getPlayerName())) {
										SendUtils.sendReplacedMessage(player, Language.messages$blacklisted_self, target);
									} else {
										if (ptarget.getFriends().isFriend(profile.getPlayerName())) {
											SendUtils.sendReplacedMessage(player, Language.messages$already_friends, target);
										} else {
											if (!ptarget.getRequests().isRequested(profile.getPlayerName()))
												SendUtils.sendReplacedMessage(player, Language.messages$no_invite, target);
											else {
												// Declining deletes the target's invite to the
												// sender, which lives on the target's profile, so
												// only that profile is saved.
												ptarget.getRequests().removeRequest(profile.getPlayerName());
												ptarget.save();
												SendUtils.sendReplacedMessage(player, Language.messages$recusar$denied_self, target);
												if (!ptarget.isCurrentOnline()) ptarget.destroy();
												else SendUtils.sendReplacedMessage(ptarget, Language.messages$recusar$denied_target, player.getName());
											}
										}
									}
									ptarget = null;
								}
							}
						}
					}
				} else if (action.equalsIgnoreCase("bloquear")) {
					if (args.length < 2) {
						SendUtils.sendReplacedMessage(player, Language.messages$bloquear$usage, "");
					} else {
						String target = args[1];
						Profile ptarget = Profile.loadIfExists(target);
						if (target.equalsIgnoreCase(player.getName())) {
							SendUtils.sendReplacedMessage(player, Language.messages$bloquear$self, "");
						} else {
							if (ptarget == null) {
								SendUtils.sendReplacedMessage(player, Language.messages$unknown_user, target);
							} else {
								if (profile.getBlackList().isInBlackList(ptarget.getPlayerName())) {
									SendUtils.sendReplacedMessage(player, Language.messages$bloquear$already, target);
								} else {
									// Blocking clears friendship and pending requests in both
									// directions, then saves both profiles. No link between the
									// two players survives the block.
									profile.getBlackList().addToBlackList(ptarget.getPlayerName());
									profile.getFriends().removeFriend(ptarget.getPlayerName());
									profile.getRequests().removeRequest(ptarget.getPlayerName());
									ptarget.getFriends().removeFriend(profile.getPlayerName());
									ptarget.getRequests().removeRequest(profile.getPlayerName());
									profile.save();
									ptarget.save();
									SendUtils.sendReplacedMessage(player, Language.messages$bloquear$success, target);
									if (!ptarget.isCurrentOnline()) ptarget.destroy();
								}
							}
						}
					}
				} else if (action.equalsIgnoreCase("pedidos")) {
					// Same page rules as amizades.
					int page = 1;
					if (args.length > 1) {
						try {
							page = Integer.parseInt(args[1]);
						} catch (NumberFormatException e) {
						}
					}
					if (page < 1) SendUtils.sendReplacedMessage(player, Language.messages$integer, "");
					else listRequests(player, profile, page);
				} else if (action.equalsIgnoreCase("bloqueados")) {
					int page = 1;
					if (args.length > 1) {
						try {
							page = Integer.parseInt(args[1]);
						} catch (NumberFormatException e) {
						}
					}
					if (page < 1) SendUtils.sendReplacedMessage(player, Language.messages$integer, "");
					else listBlackList(player, profile, page);
				} else {
					sendHelp(player);
				}
			}
			player = null;
			profile = null;
		}
	}

	/**
	 * Splits friends into pages of six, keyed from 1. With 13 friends, index runs 6 to 18: pages 1
	 * and 2 get six entries each and page 3 gets one. Index ends at 19, and (19 - 1) / 6 = 3
	 * pages.
	 */
	private void listFriends(ProxiedPlayer player, Profile profile, int page) {
		Map<Integer, List<BaseComponent>> pages = new HashMap<>();
		// index starts at 6 so that index / 6 yields 1-based page numbers, 6 entries per page
		int index = 6;
		for (String friend : profile.getFriends().listFriends()) {
			List<BaseComponent> list = pages.get(index / 6);
			if (list == null) {
				list = new ArrayList<>();
				pages.put(index / 6, list);
			}

			// Online entries also show the name of the server the friend is connected to.
			ProxiedPlayer proxiedPlayer = BungeeCord.getInstance().getPlayer(friend);
			list.add(
					SendUtils.deserializeTextComponent(Profile.isOnline(friend)
							? SendUtils.getReplacedMessage(Language.messages$amizades$format_online, friend).replace("{server}", proxiedPlayer.getServer().getInfo().getName())
							: SendUtils.getReplacedMessage(Language.messages$amizades$format_offline, friend)));

			// Each entry is followed by a line-break component, so entries stack inside one chat
			// message.
			for(BaseComponent comp : TextComponent.fromLegacyText("\n ")) {
				list.add(comp);
			}
			index++;
		}

		// With no entries the page count is never shown. A page number beyond the last one yields
		// not_found.
		if (pages.isEmpty()) SendUtils.sendReplacedMessage(player, Language.messages$amizades$empty, "");
		else if (!pages.containsKey(page))
			SendUtils.sendReplacedMessage(player, Language.messages$amizades$not_found.replace("{page}", String.valueOf(page)), "");
		else {
			SendUtils.sendReplacedMessage(
					player, Language.messages$amizades$list.replace("{page}", String.valueOf(page)).replace("{pages}", String.valueOf((index - 1) / 6)),
					"");
			player.sendMessage(pages.get(page).toArray(new BaseComponent[pages.get(page).size()]));
		}
		pages.clear();
	}

	/**
	 * Database rows use format_target and the profile's own request list uses format_self. Both
	 * share one index, so profile entries continue the numbering after the database entries, six
	 * per page.
	 */
	private void listRequests(ProxiedPlayer player, Profile profile, int page) {
		Map<Integer, List<BaseComponent>> pages = new HashMap<>();
		int index = 6;
		{
			CachedRowSet rs = Database.getInstance().getRequests(profile.getPlayerName());
			if (rs != null) {
				// A read error ends the database part early; profile entries are still listed.
				try {
					// Rewinds the cached rows so every row is read even if the cursor was moved
					// earlier.
					rs.beforeFirst();
					while (rs.next()) {
						String request = rs.getString("name");
						{
							List<BaseComponent> list = pages.get(index / 6);
							if (list == null) {
								list = new ArrayList<>();
								pages.put(index / 6, list);
							}
							list.add(SendUtils.deserializeTextComponent(
									SendUtils.getReplacedMessage(Language.messages$pedidos$format_target, request)));
							for(BaseComponent comp : TextComponent.fromLegacyText("\n ")) {
								list.add(comp);
							}
						}
						index++;
					}
				} catch (SQLException e) {
				}
				rs = null;
			}
		}
		for (String request : profile.getRequests().listRequests()) {
			{
				List<BaseComponent> list = pages.get(index / 6);
				if (list == null) {
					list = new ArrayList<>();
					pages.put(index / 6, list);
				}
				list.add(SendUtils.deserializeTextComponent(
						SendUtils.getReplacedMessage(Language.messages$pedidos$format_self, request)));
				for(BaseComponent comp : TextComponent.fromLegacyText("\n ")) {
					list.add(comp);
				}
			}
			index++;
		}
		if (pages.isEmpty()) SendUtils.sendReplacedMessage(player, Language.messages$pedidos$empty, "");
		else if (!pages.containsKey(page)) {
			// As in the other lists, the requested page number is filled into {page}.
			SendUtils.sendReplacedMessage(player, Language.messages$pedidos$not_found.replace("{page}", String.valueOf(page)), "");
		} else {
			SendUtils.sendReplacedMessage(
					player, Language.messages$pedidos$list.replace("{page}", String.valueOf(page)).replace("{pages}", String.valueOf((index - 1) / 6)),
					"");
			player.sendMessage(pages.get(page).toArray(new BaseComponent[pages.get(page).size()]));
		}
		pages.clear();
	}

	/**
	 * Lists blocked players six per page, using the same numbering as listFriends.
	 */
	private void listBlackList(ProxiedPlayer player, Profile profile, int page) {
		Map<Integer, List<BaseComponent>> pages = new HashMap<>();
		int index = 6;
		for (String blacklisted : profile.getBlackList().listBlackListed()) {
			{
				List<BaseComponent> list = pages.get(index / 6);
				if (list == null) {
					list = new ArrayList<>();
					pages.put(index / 6, list);
				}
				list.add(SendUtils.deserializeTextComponent(
						SendUtils.getReplacedMessage(Language.messages$bloqueados$format_self, blacklisted)));
				for(BaseComponent comp : TextComponent.fromLegacyText("\n ")) {
					list.add(comp);
				}
			}
			index++;
		}
		if (pages.isEmpty()) SendUtils.sendReplacedMessage(player, Language.messages$bloqueados$empty, "");
		else if (!pages.containsKey(page)) {
			SendUtils.sendReplacedMessage(player, Language.messages$bloqueados$not_found.replace("{page}", String.valueOf(page)), "");
		} else {
			SendUtils.sendReplacedMessage(
					player, Language.messages$bloqueados$list.replace("{page}", String.valueOf(page)).replace("{pages}", String.valueOf((index - 1) / 6)),
					"");
			player.sendMessage(pages.get(page).toArray(new BaseComponent[pages.get(page).size()]));
		}
		pages.clear();
	}

	private void sendHelp(ProxiedPlayer player) {
		player.sendMessage(TextComponent.fromLegacyText(Language.messages$help));
	}

}
