/*
 * Reads and changes which users and groups hold an application role, both for the role as a whole
 * and per record (the "dynamic" members). run reads the "action" parameter and passes control to
 * one of three handlers. Each handler resolves the role by name and the form by alias through the
 * injected ModelFactory. Each writes its outcome back into the same parameter map under keys such
 * as "success", "errormsg", "inrole", "userlist" and "grouplist". When a user or group named for
 * addition is missing from the local data, IMemberManager and IUserModel are used to find it
 * externally, so all three setters must be called before run.
 */
package com.ibm.support.examples;

import com.ibm.form.nitro.database.model.Form;
import com.ibm.form.nitro.database.model.Group;
import com.ibm.form.nitro.database.model.ModelFactory;
import com.ibm.form.nitro.database.model.RecordGroupRole;
import com.ibm.form.nitro.database.model.RecordUserRole;
import com.ibm.form.nitro.database.model.Role;
import com.ibm.form.nitro.database.model.User;
import com.ibm.form.nitro.service.model.IGroup;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.IUserModel;
import com.ibm.form.nitro.service.model.members.IExternalGroup;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IExternalUser;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-call state: everything a call needs arrives in the parameter map, and every result
 * is written back into that same map.
 */
public class UserAndGroupInfoTransport implements IServiceTransport {
	/**
	 * Source of role, form, user, group and record-role data for every handler; stays null until
	 * setModelFactory is called.
	 */
	private ModelFactory mModelFactory;
	/**
	 * Used only by the external lookups to fetch a user or group and the single property needed
	 * from it.
	 */
	private IMemberManager mMemberManager;
	/**
	 * Turns an external login name or group id into an IUser or IGroup; used only after the member
	 * manager found a match.
	 */
	private IUserModel mUserModel;
	/**
	 * All logging here is at FINEST, so nothing is emitted unless that level is enabled for this
	 * class's logger name.
	 */
	private Logger sLog = Logger.getLogger(UserAndGroupInfoTransport.class.getName());

	@Override
	public String getId() {
		return "com.ibm.UserAndGroupInfoTransport.id";
	}

	@Override
	public IServiceTransportMetadata getMetadata() {
		// The anonymous metadata allows no credentials providers, because it returns an empty set.
		return new IServiceTransportMetadata() {
			@Override
			public Set<String> getAllowableCredentialsProviderIds() {
				return Collections.emptySet();
			}
		};
	}

	@Override
	public Collection<IServiceDescription> getSampleServiceDescriptions() {
		// No sample service descriptions are offered.
		return Collections.emptyList();
	}

	@Override
	public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser, Map<String, Object> pParameters) {
		// The action must be a String or absent; any other type fails the cast with
		// ClassCastException. An absent or unknown action matches no branch, so nothing runs.
		String action = (String) pParameters.get("action");
		sLog.log(Level.FINEST, "DEBUG - Action: "+ action);

		if( "dynamic.user.group.lookup".equalsIgnoreCase(action) ) {
			doDynamicLookup( pUser, pParameters );
		} else if("inrole.lookup".equalsIgnoreCase(action) ) {
			doInRoleLookup( pUser, pParameters );
		} else if( "dynamic.user.group.update".equalsIgnoreCase(action) ) {
			doDynamicUpdate( pUser, pParameters );
		}

		// The status is 200 "success" whatever the handler did, so callers must read "success" and
		// "errormsg" from the parameter map to learn the real outcome.
		return new ServiceResult( 200, "success" );
	}

	private IUser getUserFromVMM(String userToAdd) {
		sLog.log( Level.FINEST, "DEBUG - GetUserFromVMM...user=" + userToAdd );
		Set<String> sUserProps = new HashSet<String>();
		// Only the login-name property is requested, so the returned external user is expected to
		// carry just that value for the lookup below.
		sUserProps.add(mMemberManager.getSpecificPropertyId(IExternalMemberType.USER, IExternalMemberProperty.loginName));
		IExternalUser extUser = mMemberManager.getUserByIdentifier(userToAdd, sUserProps);

		if( extUser != null ) {
			sLog.log( Level.FINEST, "DEBUG - GetUserFromVMM...found user in VMM..." );
    		String  loginName = extUser.getProperty(IExternalMemberProperty.loginName);
    		// The external login name is resolved to an IUser through the user model, with the
    		// literal arguments passed as they stand; null is returned when the member manager has
    		// no match.
    		return mUserModel.getUserByLoginId( "1", loginName, true );
		} else {
			sLog.log( Level.FINEST, "DEBUG - GetUserFromVMM...could not find user in VMM..." );
			return null;
		}
	}
	
	private IGroup getGroupFromVMM(String groupToAdd) {
		sLog.log( Level.FINEST, "DEBUG - GetGroupFromVMM...group=" + groupToAdd );
		Set<String> sGroupProps = new HashSet<String>();
		// Mirrors getUserFromVMM for groups: only the id property is requested, and that id is
		// then looked up as a group name in the user model.
		sGroupProps.add(mMemberManager.getSpecificPropertyId(IExternalMemberType.GROUP, IExternalMemberProperty.id));
		IExternalGroup extGroup = mMemberManager.getGroupByIdentifier(groupToAdd, sGroupProps);

		if( extGroup != null ) {
			sLog.log( Level.FINEST, "DEBUG - GetGroupFromVMM...found group in VMM..." );
    		String  groupId = extGroup.getProperty(IExternalMemberProperty.id);
    		return mUserModel.getGroupByName( "1", groupId, true );
		} else {
			sLog.log( Level.FINEST, "DEBUG - GetGroupFromVMM...could not find group in VMM..." );
			return null;
		}
	}
	
	private void doDynamicUpdate(IUser pUser, Map<String,Object> pParameters) {

		sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate..." );
		// By default the body runs once, using the appid, formid, recordid and role given at the
		// top level of the parameters.
		boolean updateMultipleRecs = false;
		int recCntr = 1;

		String appId = (String)pParameters.get("appid");
		String formId = (String)pParameters.get("formid");
		String recordId = (String)pParameters.get("recordid");
		String role = (String)pParameters.get("role");
		
		// "records.to.update" must be present, even if empty, because size() is called on it. An
		// empty list keeps the single top-level pass; a list of 3 maps sets recCntr to 3, and each
		// pass takes its four keys from one map.
		ArrayList recordList = (ArrayList)pParameters.get("records.to.update");
		if (recordList.size() > 0 ) {
			sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...found multiple records ("+recordList.size()+") to be updated..." );
			updateMultipleRecs = true;
			recCntr = recordList.size();
		}
		
		for(int rc = 0; rc < recCntr; rc++){

			if( updateMultipleRecs ) {
				// Each element must be a Map holding "appid", "role", "formid" and "recordid",
				// which replace the values used for this pass only.
				Map<String,Object> recordInfo = (Map<String, Object>) recordList.get(rc);
				appId = (String)recordInfo.get("appid");
				role = (String)recordInfo.get("role");
				formId = (String)recordInfo.get("formid");
				recordId = (String)recordInfo.get("recordid");
			}
			
			// An unknown role ends the whole update at once with success FALSE. Changes made in
			// earlier passes stay in place, since nothing is rolled back.
			Role roleData = this.mModelFactory.getRoleData().getRoleByName("1", appId, role);
			if( roleData == null ) {
				pParameters.put("success", Boolean.FALSE);
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...Application doesn't have role("+role+")" );
				pParameters.put("errormsg", "Application doesn't have role " + role);
				return;
			}

			// The form is found by its alias, and its internal getFormId() is the form key stored
			// in every record role entry built below.
			Form formByAlias = this.mModelFactory.getFormData().getFormByAlias(appId, formId);
			if( formByAlias == null ) {
				pParameters.put("success", Boolean.FALSE);
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...Could not find form " + formId );
				pParameters.put("errormsg", "Could not find form " + formId );
				return;
			}

			//	Remove just one user
			String userToRemove = (String)pParameters.get("user.to.remove");
			// The member parameters ("user.to.remove" through "groups.to.add") are read from the
			// top-level map, not from recordInfo. Because of this, the same member changes are
			// applied to every record in the pass loop.
			if( userToRemove != null && !userToRemove.isEmpty() ) {
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...user.to.remove..." );
				User user = mModelFactory.getUserData().getUserByLoginId("1", userToRemove);
				if( user == null) {
					pParameters.put("success", Boolean.FALSE);
					pParameters.put("errormsg", "Could not find user " + userToRemove );
					return;
				}
				// The entry to delete is keyed on app, internal form id, record, local user id,
				// role id and the literal "1", the same key shape that the add paths create.
				RecordUserRole recordRole = new RecordUserRole(appId, formByAlias.getFormId(), recordId, user.getUserId(), roleData.getRoleId(), "1");
				mModelFactory.getRecordUserRoleData().deleteRecordUserRole(recordRole);
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...user.to.remove...removed user ("+userToRemove+") from role ("+role+")..." );
			}

			//	Add just one user
			String userToAdd = (String)pParameters.get("user.to.add");
			if( userToAdd != null && !userToAdd.isEmpty() ) { 
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...user.to.add..." + userToAdd );
				boolean userInRole = false;
				// The local user is looked up before the membership scan so its id is ready if an
				// entry must be created.
				User feb_db_user = mModelFactory.getUserData().getUserByLoginId("1", userToAdd);
				// The record's current dynamic members are scanned, matching login ids without
				// regard to case, so a user who already holds the role on this record gets no
				// second entry.
				Iterator<User> dynamicUsers = this.mModelFactory.getUserData().getDynamicUsers("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
				while( dynamicUsers.hasNext() ) {
					User user = dynamicUsers.next();
					if( userToAdd.equalsIgnoreCase(user.getLoginId())) {
						userInRole = true;
						break;
					}
				}

				if( !userInRole ) {
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...user is not in role ("+role+")..." );

					String memberId = "";
					IUser vmm_user = null;
					// The external lookup is tried only when the local data does not know the
					// login id. If that lookup also fails, the whole update stops with success
					// FALSE.
					if( feb_db_user == null ) {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB does not recognize user( "+userToAdd+"), getting from VMM..." );
						vmm_user = getUserFromVMM(userToAdd);
						if( vmm_user == null ) {
							pParameters.put("success", Boolean.FALSE);
							pParameters.put("errormsg", "Could not find user." );
							return;
						}
						memberId = vmm_user.getUserId();
					} else {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...adding FEB user("+feb_db_user.getLoginId()+") to role ("+role+")..." );
						memberId = feb_db_user.getUserId();
					}

					RecordUserRole recordRole = new RecordUserRole(appId, formByAlias.getFormId(), recordId, memberId, roleData.getRoleId(), "1");
					mModelFactory.getRecordUserRoleData().createRecordUserRole(recordRole);
				} else {
					// This is reported as success with an explanatory message, and processing
					// continues with the later parameters.
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB user ("+feb_db_user.getLoginId()+") already in role ("+role+")..." );
					pParameters.put("success", Boolean.TRUE);
					pParameters.put("errormsg", "User already in role");
				}
			}

			//	Remove multiple users
			ArrayList usersToRemove = (ArrayList) pParameters.get("users.to.remove");
			// "users.to.remove" must be present, even if empty. Entries with a blank "user.id" are
			// skipped, but an id unknown locally aborts the update.
			for(int i=0; i<usersToRemove.size(); i++) {
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...users.to.remove ("+i+")..." );
				Map<String,Object> userInfo = (Map<String, Object>) usersToRemove.get(i);
				String userID = (String)userInfo.get("user.id");

				if( userID != null && !userID.isEmpty() ) {
					User user = mModelFactory.getUserData().getUserByLoginId("1", userID);
					if( user == null) {
						pParameters.put("success", Boolean.FALSE);
						pParameters.put("errormsg", "Could not find user." );
						return;
					}
					RecordUserRole recordRole = new RecordUserRole(appId, formByAlias.getFormId(), recordId, user.getUserId(), roleData.getRoleId(), "1");
					mModelFactory.getRecordUserRoleData().deleteRecordUserRole(recordRole);
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...users.to.remove...removed user ("+userID+") from role ("+role+")..." );
				}
			}

			//	Add multiple users
			ArrayList usersToAdd = (ArrayList) pParameters.get("users.to.add");
			for(int i=0; i<usersToAdd.size(); i++) {
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...users.to.add ("+i+")..." );
				Map<String,Object> userInfo = (Map<String, Object>) usersToAdd.get(i);
				String userID = (String)userInfo.get("user.id");

				// Blank ids are skipped silently, so a partly filled list still adds the valid
				// entries.
				if( userID == null || userID.isEmpty() ) {
					continue;
				}

				boolean userInRole = false;
				User feb_db_user = mModelFactory.getUserData().getUserByLoginId("1", userID);
				// The dynamic members are re-read for each entry, so an id listed twice is created
				// once and then found on its second turn.
				Iterator<User> dynamicUsers = this.mModelFactory.getUserData().getDynamicUsers("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
				while( dynamicUsers.hasNext() ) {
					User user = dynamicUsers.next();
					if( userID.equalsIgnoreCase(user.getLoginId())) {
						userInRole = true;
						break;
					}
				}

				if( !userInRole ) {
					String memberId = "";
					IUser vmm_user = null;
					// The same local-then-external resolution as the single add applies, and a
					// user that cannot be found aborts the remaining entries and passes.
					if( feb_db_user == null ) {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB does not recognize user ("+userID+"), getting from VMM..." );
						vmm_user = getUserFromVMM(userID);
						if( vmm_user == null ) {
							pParameters.put("success", Boolean.FALSE);
							pParameters.put("errormsg", "Could not find user." );
							return;
						}
						memberId = vmm_user.getUserId();
					} else {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...adding FEB user ("+feb_db_user.getLoginId()+") to role ("+role+")..." );
						memberId = feb_db_user.getUserId();
					}

					RecordUserRole recordRole = new RecordUserRole(appId, formByAlias.getFormId(), recordId, memberId, roleData.getRoleId(), "1");
					mModelFactory.getRecordUserRoleData().createRecordUserRole(recordRole);
				} else {
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB user ("+userID+") already in role ("+role+")..." );
				}
			}

			//	Remove just one group
			String groupToRemove = (String)pParameters.get("group.to.remove");
			if( groupToRemove != null && !groupToRemove.isEmpty() ) {
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...group.to.remove..." + groupToRemove);
				// Removal resolves only against local groups, by name; no external lookup is
				// tried, so an unknown name aborts the update.
				Group group = mModelFactory.getGroupData().getGroupByName("1", groupToRemove);
				if( group == null) {
					pParameters.put("success", Boolean.FALSE);
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...Could not find group ("+groupToRemove+")..." );
					pParameters.put("errormsg", "Could not find group." );
					return;
				}
				RecordGroupRole groupRole = new RecordGroupRole(appId, formByAlias.getFormId(), recordId, group.getGroupId(), roleData.getRoleId(), "1");
				mModelFactory.getRecordGroupRoleData().deleteRecordGroupRole(groupRole);
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...group.to.remove...removed group ("+groupToRemove+") from role ("+role+")..." );
			}
			
			//	Add just one group
			String groupToAdd = (String)pParameters.get("group.to.add");
			if( groupToAdd != null && !groupToAdd.isEmpty() ) {
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...group.to.add..." + groupToAdd );
				boolean grpInRole = false;
				Group feb_db_group = mModelFactory.getGroupData().getGroupByName("1", groupToAdd);
				// The loop has no break, so it scans all dynamic groups; a group counts as present
				// when its name matches groupToAdd without regard to case.
				Iterator<Group> dynamicGroups = this.mModelFactory.getGroupData().getDynamicGroups("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
				while( dynamicGroups.hasNext() ) {
					Group group = dynamicGroups.next();
					if( group.getGroupName().equalsIgnoreCase(groupToAdd)) {
						grpInRole = true;
					}
				}

				if( !grpInRole ) {
					String memberId = "";
					IGroup vmm_group = null;
					// An unknown local group falls back to the external lookup, and the stored
					// member id is the getGroupId() of the resolved IGroup.
					if( feb_db_group == null ) {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB does not recognize group, getting from VMM..." );
						vmm_group = getGroupFromVMM( groupToAdd );
						if( vmm_group == null ) {
							pParameters.put("success", Boolean.FALSE);
							sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...Could not find group ("+groupToAdd+")" );
							pParameters.put("errormsg", "Could not find group." );
							return;
						}
						memberId = vmm_group.getGroupId();
					} else {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...adding FEB group ("+feb_db_group.getGroupId()+") to role ("+role+")" );
						memberId = feb_db_group.getGroupId();
					}

					RecordGroupRole groupRole = new RecordGroupRole(appId, formByAlias.getFormId(), recordId, memberId, roleData.getRoleId(), "1");
					mModelFactory.getRecordGroupRoleData().createRecordGroupRole(groupRole);
				} else {
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB group ("+groupToAdd+") already in role ("+role+")..." );
					// As for users, an existing membership is reported as success with a message
					// rather than treated as an error.
					pParameters.put("success", Boolean.TRUE);
					pParameters.put("errormsg", "Group already exists in role.");
				}
			}

			//	Remove multiple groups
			ArrayList groupsToRemove = (ArrayList) pParameters.get("groups.to.remove");
			// "groups.to.remove" must be present, even if empty. Each "group.id" is resolved as a
			// group name, and a blank one is skipped.
			for(int i=0; i<groupsToRemove.size(); i++) {
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...groups.to.remove ("+i+")..." );
				Map<String,Object> groupInfo = (Map<String, Object>) groupsToRemove.get(i);
				String groupID = (String)groupInfo.get("group.id");

				if( groupID != null && !groupID.isEmpty() ) {
					Group group = mModelFactory.getGroupData().getGroupByName("1", groupID);
					if( group == null) {
						pParameters.put("success", Boolean.FALSE);
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...Could not find group("+groupID+")" );
						pParameters.put("errormsg", "Could not find group." );
						return;
					}
					RecordGroupRole groupRole = new RecordGroupRole(appId, formByAlias.getFormId(), recordId, group.getGroupId(), roleData.getRoleId(), "1");
					mModelFactory.getRecordGroupRoleData().deleteRecordGroupRole(groupRole);
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...groups.to.remove...removed group ("+groupID+") from role ("+role+")..." );
				}
			}

			//	Add multiple groups
			ArrayList groupsToAdd = (ArrayList) pParameters.get("groups.to.add");
			// "groups.to.add" must be present, even if empty. Each entry is handled like
			// "group.to.add", with the dynamic groups re-read for every entry.
			for(int i=0; i<groupsToAdd.size(); i++) {
				sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...groups.to.add ("+i+")..." );
				Map<String,Object> groupInfo = (Map<String, Object>) groupsToAdd.get(i);
				String groupID = (String)groupInfo.get("group.id");

				if( groupID == null || groupID.isEmpty() ) {
					continue;
				}

				boolean grpInRole = false;
				Group feb_db_group = mModelFactory.getGroupData().getGroupByName("1", groupID);
				Iterator<Group> dynamicGroups = this.mModelFactory.getGroupData().getDynamicGroups("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
				while( dynamicGroups.hasNext() ) {
					Group group = dynamicGroups.next();
					if( group.getGroupName().equalsIgnoreCase(groupID) ) {
						grpInRole = true;
					}
				}

				if( !grpInRole ) {
					String memberId = "";
					IGroup vmm_group = null;
					if( feb_db_group == null ) {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB does not recognize group("+groupID+"), getting from VMM..." );
						vmm_group = getGroupFromVMM( groupID );
						if( vmm_group == null ) {
							pParameters.put("success", Boolean.FALSE);
							sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...Could not find group ("+groupID+")" );
							pParameters.put("errormsg", "Could not find group." );
							return;
						}
						memberId = vmm_group.getGroupId();
					} else {
						sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...adding FEB group("+feb_db_group.getGroupId()+") to role("+role+")..." );
						memberId = feb_db_group.getGroupId();
					}

					RecordGroupRole groupRole = new RecordGroupRole(appId, formByAlias.getFormId(), recordId, memberId, roleData.getRoleId(), "1");
					mModelFactory.getRecordGroupRoleData().createRecordGroupRole(groupRole);
				} else {
					sLog.log( Level.FINEST, "DEBUG - doDynamicUpdate...FEB group("+groupID+") already in role("+role+")..." );
				}
			}

		}
		// This line is reached only when every pass finished without an early return, and it
		// overrides any earlier TRUE written by the already-in-role branches.
		pParameters.put("success", Boolean.TRUE);
	}

	/**
	 * Gathers the internal ids of the groups the local data links to the user's login id. Both
	 * branches return the same set, which is empty when the user belongs to no group.
	 */
	private Set<String> getUserGroups( IUser pUser ) {
		sLog.log( Level.FINEST, "DEBUG - getUserGroups..." );
		Set<String> groups = new HashSet<String>();
		Iterator<Group> groupsByUserId = this.mModelFactory.getGroupData().getGroupsByUserId("1", pUser.getLoginId());
		if( groupsByUserId.hasNext() ) {
			while( groupsByUserId.hasNext() ) {
				Group group = groupsByUserId.next();
				groups.add(group.getGroupId());
			}
			return groups;
		} else {
			return groups;
		}
	}
	
	/**
	 * Checks run in a fixed order, and the first match writes "inrole" TRUE and returns: direct
	 * user members of the role, then the role's groups, then the record's dynamic users and groups
	 * when a recordid is given.
	 */
	private void doInRoleLookup(IUser pUser, Map<String,Object> pParameters) {
		sLog.log( Level.FINEST, "DEBUG - doInRoleLookup..." );
		String appId = (String)pParameters.get("appid");
		String formId = (String)pParameters.get("formid");
		String recordId = (String)pParameters.get("recordid");
		String role = (String)pParameters.get("role");

		Role roleData = this.mModelFactory.getRoleData().getRoleByName("1", appId, role);
		if( roleData == null ) {
			pParameters.put("success", Boolean.FALSE);
			sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...Application doesn't have role " + role );
			pParameters.put("errormsg", "Application doesn't have role " + role);
			return;
		}

		Form formByAlias = this.mModelFactory.getFormData().getFormByAlias(appId, formId);
		if( formByAlias == null ) {
			pParameters.put("success", Boolean.FALSE);
			sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...Could not find form " + formId );
			pParameters.put("errormsg", "Could not find form " + formId );
			return;
		}

		// For a guest, only the anonymous group counts. The constant carries trailing spaces, and
		// equalsIgnoreCase needs equal length, so the stored group id must have the same padding.
		// On this path "success" is never written.
		if( pUser.isGuestUser() ) {
			Iterator<Group> groupsByRoleId = this.mModelFactory.getGroupData().getGroupsByRoleId("1", appId, roleData.getRoleId());
			while( groupsByRoleId.hasNext() ) {
				Group group = groupsByRoleId.next();
				if ("GROUP-ANONYMOUS-USERS               ".equalsIgnoreCase(group.getGroupId() ) ) {
					pParameters.put("inrole", Boolean.TRUE);
					sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...User Found" );
					return;
				}
			}
			pParameters.put("inrole", Boolean.FALSE);
			sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...User Not Found" );
			return;
		}

		// "success" is set before any search, so every non-guest path from here on reports success
		// whether or not the user holds the role.
		pParameters.put("success", Boolean.TRUE);

		// The caller's login id is compared against each direct member's login id, ignoring case.
		Iterator<User> usersByRoleId = this.mModelFactory.getUserData().getUsersByRoleId("1", appId, roleData.getRoleId());
		while( usersByRoleId.hasNext() ) {
			User user = usersByRoleId.next();
			if( user.getLoginId().equalsIgnoreCase(pUser.getLoginId())) {
				sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...User is an explicit member of the role..." );
				pParameters.put("inrole", Boolean.TRUE);
				return;
			}
		}

		Iterator<Group> groupsByRoleId = this.mModelFactory.getGroupData().getGroupsByRoleId("1", appId, roleData.getRoleId());
		if( groupsByRoleId.hasNext() ) {
			Set<String> groups = new HashSet<String>();
			boolean creatorHasAccess = false;
			while( groupsByRoleId.hasNext() ) {
				Group group = groupsByRoleId.next();
				// Either catch-all group assigned to the role admits any non-guest caller straight
				// away, before the caller's own groups are checked.
				if ( "GROUP-ALL-AUTHENTICATED-USERS       ".equalsIgnoreCase(group.getGroupId()) || "GROUP-ANONYMOUS-USERS               ".equalsIgnoreCase(group.getGroupId())) {
					sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...User is an included by 'All Authenticed' or 'Anonymous'..." );
					pParameters.put("inrole", Boolean.TRUE);
					return;
				}
				if ("GROUP-INSTANCE-CREATOR              ".equalsIgnoreCase(group.getGroupId() ) ) {
					creatorHasAccess = true;
				}

				// The role's group ids are collected so the caller's groups can be tested against
				// them by id.
				groups.add(group.getGroupId());
			}

			// Group matching is an id intersection. For example, role groups {G1, G2} and caller
			// groups {G2} give "inrole" TRUE at G2.
			Iterator<Group> groupsByUserId = this.mModelFactory.getGroupData().getGroupsByUserId("1", pUser.getLoginId());
			if( groupsByUserId.hasNext() ) {
				while( groupsByUserId.hasNext() ) {
					Group group = groupsByUserId.next();
					if ( groups.contains(group.getGroupId()) ) {
						sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...User is part of a group that has access to this role..." );
						pParameters.put("inrole", Boolean.TRUE);
						return;
					}
				}
			}
		}

		// Record-level membership is checked only when a recordid is supplied; without one the
		// result falls through to FALSE.
		if( recordId != null ) {
			Iterator<User> dynamicUsers = this.mModelFactory.getUserData().getDynamicUsers("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
			while( dynamicUsers.hasNext() ) {
				User user = dynamicUsers.next();
				if( user.getLoginId().equalsIgnoreCase(pUser.getLoginId())) {
					sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...User is a dynamic member of the role..." );
					pParameters.put("inrole", Boolean.TRUE);
					return;
				}
			}

			// The caller's groups are fetched first, and the dynamic-group query is skipped when
			// the caller belongs to no group.
			Set<String> userGroups = getUserGroups(pUser);
			if (userGroups.size() > 0) {
				Iterator<Group> dynamicGroups = this.mModelFactory.getGroupData().getDynamicGroups("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
				while( dynamicGroups.hasNext() ) {
					Group group = dynamicGroups.next();
					if ( userGroups.contains(group.getGroupId()) ) {
						sLog.log( Level.FINEST, "DEBUG - doInRoleLookup...User is a member of a dynamically added group in this role..." );
						pParameters.put("inrole", Boolean.TRUE);
						return;
					}
				}
			}
			pParameters.put("inrole", Boolean.FALSE);
			return;
		}

		pParameters.put("inrole", Boolean.FALSE);
	}

	/**
	 * Lists the members of a role either for one record ("OPEN", the default) or for the role as a
	 * whole (any other type). The members go into "userlist" and "grouplist" as maps, and success
	 * TRUE is written only after both lists are filled.
	 */
	private void doDynamicLookup(IUser pUser, Map<String,Object> pParameters) {
		sLog.log( Level.FINEST, "DEBUG - doDynamicLookup..." );
		String appId = (String)pParameters.get("appid");
		String formId = (String)pParameters.get("formid");
		String recordId = (String)pParameters.get("recordid");
		String role = (String)pParameters.get("role");
		String type = (String)pParameters.get("type");

		if (type == null) {
			type = "OPEN";
		}

		Role roleData = this.mModelFactory.getRoleData().getRoleByName("1", appId, role);
		if( roleData == null ) {
			pParameters.put("success", Boolean.FALSE);
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...Application doesn't have role " + role );
			pParameters.put("errormsg", "Application doesn't have role " + role);
			return;
		}

		Form formByAlias = this.mModelFactory.getFormData().getFormByAlias(appId, formId);
		if( formByAlias == null ) {
			pParameters.put("success", Boolean.FALSE);
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...Could not find form " + formId );
			pParameters.put("errormsg", "Could not find form "+formId);
			return;
		}

		//	DYNAMIC USERS
		Iterator<User> users = null;
		List<Map<String,Object>> results = new ArrayList<Map<String,Object>>();
		// The type is upper-cased before the test, so "open" and "Open" also choose the
		// record-level lists; a null type has already become "OPEN".
		if( type.toUpperCase().equals("OPEN") ) {
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...Searching for an 'open' user..." );
			users = this.mModelFactory.getUserData().getDynamicUsers("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
		} else {
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...Searching for a 'closed' user..." );
			// Any non-OPEN type ignores recordid and returns the role's direct members.
			users = this.mModelFactory.getUserData().getUsersByRoleId("1", appId, roleData.getRoleId());
		}

		while( users.hasNext() ) {
			User user = users.next();
			Map<String,Object> userInfo = new HashMap<String,Object>();
			// Each entry uses the "user.id" key that doDynamicUpdate reads from "users.to.add" and
			// "users.to.remove", holding the login id the update resolves.
			userInfo.put("user.id", user.getLoginId() );
			userInfo.put("user.name", user.getDisplayName() );
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...found user "+user.getLoginId()+"/"+user.getDisplayName() );
			results.add(userInfo);
		}
		pParameters.put("userlist", results);

		//	DYNAMIC GROUPS
		Iterator<Group> groups = null;
		if( type.toUpperCase().equals("OPEN") ) {
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...Searching for an 'open' group..." );
			groups = this.mModelFactory.getGroupData().getDynamicGroups("1", appId, formByAlias.getFormId(), roleData.getRoleId(), recordId);
		} else {
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...Searching for a 'closed' group..." );
			groups = this.mModelFactory.getGroupData().getGroupsByRoleId("1", appId, roleData.getRoleId());
		}

		// A fresh list is used so that "grouplist" does not share or extend the list already
		// stored under "userlist".
		results = new ArrayList<Map<String,Object>>();
		while( groups.hasNext() ) {
			Group group = groups.next();
			Map<String,Object> groupInfo = new HashMap<String,Object>();
			// "group.id" here carries the external group id, while doDynamicUpdate resolves a
			// "group.id" it receives as a group name.
			groupInfo.put("group.id", group.getExtGroupId());
			groupInfo.put("group.name", group.getGroupName());
			sLog.log( Level.FINEST, "DEBUG - doDynamicLookup...found group "+group.getExtGroupId()+"/"+group.getGroupName() );
			results.add(groupInfo);
		}
		pParameters.put("grouplist", results);

		pParameters.put("success", Boolean.TRUE);
	}

	/**
	 * Required before run: every handler reads its data through this factory.
	 */
	public void setModelFactory( ModelFactory pModelFactory ) {
		this.mModelFactory = pModelFactory;
	}

	/**
	 * Required before run only when an add names a user or group unknown to the local data, which
	 * triggers an external lookup.
	 */
	public void setMemberManager(IMemberManager pMemberManager) {
		this.mMemberManager = pMemberManager;
	}
	
	/**
	 * Used together with the member manager to turn external matches into local users and groups.
	 */
	public void setUserModel(IUserModel pUserModel) {
		this.mUserModel = pUserModel;
	}

}
