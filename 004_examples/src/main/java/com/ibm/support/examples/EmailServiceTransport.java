/*
 * Sends one email through SMTP with the JavaMail API, using a map of named string and list
 * parameters as input. The run method checks that sender, host and port are present, fills in
 * defaults for forceSSL and emailFormat, and builds a mail Session from a private copy of the
 * system properties. It then adds the recipients and the subject and body, and sends the message.
 * The outcome is written back into the same map under the key "errMessage", and each return
 * statement gives a 200 "success" result.
 */
package com.ibm.support.examples;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailServiceTransport implements IServiceTransport {
	
	/**
	 * Every message from run is logged at FINEST, except the send failure, which is logged at
	 * WARNING.
	 */
	private static Logger sLog = Logger.getLogger(EmailServiceTransport.class.getName());
	
	@Override
	public String getId() {
		// Fixed identifier string for this transport; it matches the fully qualified class name.
		return "com.ibm.support.examples.EmailServiceTransport";
	}
	
	@Override
	public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider,
			IUser pUser, Map<String, Object> pParameters) {
		
		// These single-address strings are used only when the matching list parameter is null or
		// empty.
		String to = (String) pParameters.get("to");
		String cc = (String) pParameters.get("cc");
		String bcc = (String) pParameters.get("bcc");				
		
		sLog.log(Level.FINEST, "DEBUG - to=" + to + ", cc=" + cc + ", bcc=" + bcc);
		
		// Each list is expected to hold maps, and the casts are unchecked, so a value of any other
		// type fails with ClassCastException at runtime.
		@SuppressWarnings("unchecked")
		ArrayList<Object> toList = (ArrayList<Object>) pParameters.get("toList");
		@SuppressWarnings("unchecked")
		ArrayList<Object> ccList = (ArrayList<Object>) pParameters.get("ccList");		
		@SuppressWarnings("unchecked")
		ArrayList<Object> bccList = (ArrayList<Object>) pParameters.get("bccList");		
		
		//get parameters
		String host = (String) pParameters.get("host");
		String port = (String) pParameters.get("port");
		String forceSSL = (String) pParameters.get("forceSSL");
		String sender = (String) pParameters.get("sender");				
		String subject = (String) pParameters.get("subject");		
		String body = (String) pParameters.get("body");
		String emailFormat = (String) pParameters.get("emailFormat");
		String user = (String) pParameters.get("user");
		String pwd = (String) pParameters.get("password");
		
		// Both branches of the forceSSL check below assign this before the message is built.
		Session session = null; //mail session to send
		
		//validate service parameters
		if (sender == null || sender.equals("")) {
			// A missing sender, host or port stops the send before any Session exists; the caller
			// must read "errMessage" to tell this apart from a successful send.
			pParameters.put("errMessage", "Sender was not defined...");
			sLog.log(Level.FINEST, "DEBUG - Sender was not defined....");
			return new ServiceResult(200, "success");
		}
		
		if (host == null || host.equals("")) {
			pParameters.put("errMessage", "Email host was not defined...");
			sLog.log(Level.FINEST, "DEBUG - Email host was not defined....");
			return new ServiceResult(200, "success");
		}
		
		if (port == null || port.equals("")) {
			pParameters.put("errMessage", "Email host port was not defined...");
			sLog.log(Level.FINEST, "DEBUG - Email host port was not defined....");
			return new ServiceResult(200, "success");
		}				
		
		// Only the exact lowercase string "true" takes the STARTTLS branch below; a value such as
		// "TRUE" takes the plain branch.
		if (forceSSL == null || forceSSL.equals("")) {
			sLog.log(Level.FINEST, "DEBUG - ForceSSL not defined, defaulting to false....");
			forceSSL = "false";
		}
		
		// The default "text" leads to setText below; only "html" changes the content type.
		if (emailFormat == null || emailFormat.equals("")) {
			sLog.log(Level.FINEST, "DEBUG - emailFormat not defined, defaulting to text....");
			emailFormat = "text";
		}		
		
	    //Settings of this send only, over the system properties
	    Properties prop = new Properties(System.getProperties());
	    
	    prop.setProperty("mail.smtp.host", host);
	    
	    if (port != null && !port.equals("")) {
	    	prop.setProperty("mail.smtp.port", port);
	    }			    
	    
	    // JavaMail asks this authenticator for credentials when "mail.smtp.auth" is true; user and
	    // pwd are captured as read from the map and may be null.
	    Authenticator authenticator = new Authenticator() {
	    	protected PasswordAuthentication getPasswordAuthentication() {
	    		return new PasswordAuthentication(user, pwd);
	    	}
	    };
	    // This branch turns on auth whether or not a user was given, so the authenticator is
	    // always consulted here.
	    if (forceSSL.equals("true")) {	    		    	
	    	sLog.log(Level.FINEST, "DEBUG - Forcing SSL...");
	    	prop.setProperty("mail.smtp.auth", "true");
	    	prop.setProperty("mail.smtp.starttls.enable", "true");
	    	
	    	session = Session.getInstance(prop, authenticator);
	    } else {
	    	// In the plain branch, auth is turned on only when a non-empty user is supplied;
	    	// otherwise the connection is made without a login.
	    	if (user != null && !user.equals("")) {
	    		sLog.log(Level.FINEST, "DEBUG - Setting user " + user + "...");
	    		prop.setProperty("mail.smtp.user", user);
	    		prop.setProperty("mail.smtp.auth", "true");
	    	} 
	    	if (pwd != null && !pwd.equals("")) {
	    		sLog.log(Level.FINEST, "DEBUG - Setting pwd...");
	    		prop.setProperty("mail.smtp.password", pwd);
	    	}
	    	session = Session.getInstance(prop, authenticator);
	    }	    	    
		
	    try{			                
	       // A malformed address makes InternetAddress throw AddressException, which is a subclass
	       // of MessagingException and so lands in the catch below.
	       MimeMessage message = new MimeMessage(session);
	       message.setFrom(new InternetAddress(sender));	                  
	       
	       //Add to recipient(s)
	       if (toList != null && toList.size() > 0) {
	    	   sLog.log(Level.FINEST, "DEBUG - Mapping TO List...");
	    	   for (int i = 0; i < toList.size(); i++) {
	    		   @SuppressWarnings("unchecked")
	    		   Map<String, Object> recipient = (Map<String, Object>) toList.get(i);
	    		   // The key inside each map is prefixed with the recipient type, here
	    		   // "to.address".
	    		   String userAddress = (String) recipient.get("to.address");
	    		   
	    		   sLog.log(Level.FINEST, "DEBUG - Adding user " + userAddress + " to the TO list...");
	    		   message.addRecipient(Message.RecipientType.TO, new InternetAddress(userAddress));		    		   
	    	   }
	       } else { //if toList is empty
	    	   if (to != null && !to.equals("")) {	    		   
	    		   sLog.log(Level.FINEST, "DEBUG - Adding recipient..." + to);
	    		   message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
	    	   }
	       }		       
	       
	       //Add CC recipient(s)
	       if (ccList != null && ccList.size() > 0) {
	    	   sLog.log(Level.FINEST, "DEBUG - Mapping CC List...");
	    	   for (int i = 0; i < ccList.size(); i++) {
	    		   @SuppressWarnings("unchecked")
	    		   Map<String, Object> recipient = (Map<String, Object>) ccList.get(i);
	    		   String userAddress = (String) recipient.get("cc.address");
	    		   
	    		   sLog.log(Level.FINEST, "DEBUG - Adding user " + userAddress + " to the CC list...");
	    		   message.addRecipient(Message.RecipientType.CC, new InternetAddress(userAddress));	    		   
	    	   }
	       } else { //if cclist is empty
	    	   if (cc != null && !cc.equals("")) {	    		   
	    		   sLog.log(Level.FINEST, "DEBUG - Adding CC..." + cc);
	    		   message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));	    		    
	    	   }
	       }
	       
	       //Add BCC recipient(s)
	       if (bccList != null && bccList.size() > 0) {
	    	   sLog.log(Level.FINEST, "DEBUG - Mapping BCC List...");
	    	   for (int i = 0; i < bccList.size(); i++) {
	    		   @SuppressWarnings("unchecked")
	    		   Map<String, Object> recipient = (Map<String, Object>) bccList.get(i);
	    		   String userAddress = (String) recipient.get("bcc.address");
	    		   
	    		   sLog.log(Level.FINEST, "DEBUG - Adding user " + userAddress + " to the BCC list...");
	    		   message.addRecipient(Message.RecipientType.BCC, new InternetAddress(userAddress));	    		   
	    	   }
	       } else { //if bccList is empty
	    	   if (bcc != null && !bcc.equals("")) {
	    		   sLog.log(Level.FINEST, "DEBUG - Adding bcc..." + bcc);
	    		   message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc));
	    	   }
	       }
	       	       		    		        
           message.setSubject(subject);
           // "html" sends the body as text/html; any other value sends it as plain text through
           // setText.
           if (emailFormat != null && emailFormat.equals("html")) {
        	   message.setContent(body, "text/html");
           } else {
        	   message.setText(body);
           }

           // Transport.send connects using the session properties and the authenticator, delivers
           // the message to all added recipients, then closes the connection.
           Transport.send(message);
        } catch (MessagingException mex) {
           mex.printStackTrace();
           sLog.log(Level.WARNING, "Error occured sending email...." + mex.toString());
           pParameters.put("errMessage", mex.toString());
           //keep the error message instead of reporting success
           return new ServiceResult(200, "success");
        }
	    
	    // The success text uses the same "errMessage" key as the failures, so callers tell the
	    // outcomes apart by its content.
	    pParameters.put("errMessage", "Sent message successfully...");
	    sLog.log(Level.FINEST, "DEBUG - Sent message successfully....");
	    return new ServiceResult(200, "success");
	}

	/**
	 * No sample service descriptions are offered.
	 */
	@Override
	public Collection<IServiceDescription> getSampleServiceDescriptions() {
		return Collections.emptyList();
	}
		
	
	@Override
	public IServiceTransportMetadata getMetadata() {
		// An empty set lists no allowable credentials provider IDs; run takes the login from the
		// "user" and "password" parameters.
		return new IServiceTransportMetadata() {
			public Set<String> getAllowableCredentialsProviderIds() {
				return Collections.emptySet();
			}
		};
	}
}
