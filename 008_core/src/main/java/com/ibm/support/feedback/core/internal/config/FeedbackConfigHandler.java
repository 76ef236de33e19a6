package com.ibm.support.feedback.core.internal.config;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.IInternetService;
import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.core.internal.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;

/**
 * Singleton that locates, downloads or creates the feedback configuration file and builds a
 * FeedbackConfig from it.
 */
public class FeedbackConfigHandler {

	private FeedbackConfig configuration = null;
	
	private static final FeedbackConfigHandler handler = new FeedbackConfigHandler();
	
	//The number of milliseconds to sleep in between checks for the completion of the retrieval job
	private static final long SLEEP_DURATION_MS = 20;

	//Holds whether we are running in DEV mode or not
	private static Boolean isDevMode = null;
	
	//The local configuration file handle. Used for caching.
	private File localConfigurationFile = null;

	//System property to override the configuration file location in a client installation
	private static final String CONFIG_URL_OVERRIDE = "FEEDBACK_CONFIG_URL"; //$NON-NLS-1$ 
	
	//The name of the configuration file we'll be using
	private static final String CONFIG_FILE_NAME = "repository.xml"; //$NON-NLS-1$  


	/**
	 * Constructor - singleton, so not used.
	 */
	private FeedbackConfigHandler(){
	}

	/**
	 * The system-wide instance of the feedback configuration
	 * handler. This method is really meant for convenience only.
	 * 
	 * @return The system-wide FeedbackConfigHandler instance
	 */
	public static final FeedbackConfigHandler getInstance(){
		return handler;
	}
	
	/**
	 * Method to the handle on the whole configuration.
	 *  
	 * @return The whole configuration object.
	 */
	public synchronized final FeedbackConfig getConfiguration(){

		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null );
		}

		//Make sure we've actually created the product configuration object
		if( ( configuration == null ) || ( configuration != null && !configuration.isValid() ) ){
			configuration = getFeedbackConfig();
		}
		
		//Get the configuration initialized to the point where the system can work
		configuration.initialize();

		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit( null, configuration );
		}
		
		return configuration;
	}
	
	
	/**
	 * Whether we are running in dev mode or not. In dev mode the
	 * wait for the configuration file never times out.
	 *    
	 * @return Whether or not we are in dev mode.
	 */
	protected final boolean isDevMode(){
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null );
		}
		
		//Acquire the value if it is needed
		if( null == isDevMode ){
			String result = null;
			try{
		        result = System.getProperty( "osgi.dev" ); //$NON-NLS-1$
	        } catch( Exception exception ){
		        // ignore exception
	        }
			
	        // Dev mode is signalled by the osgi.dev property merely being set, whatever its value;
	        // the result is cached for the process lifetime.
	        isDevMode = ( null == result ) ? Boolean.FALSE : Boolean.TRUE;
		}
		
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit( null, isDevMode );
		}
		
		//Make the call
		return isDevMode.booleanValue();
	}

	/**
	 * Creates the feedback configuration and kicks off the
	 * retrieval of the feedback configuration file.
	 * 
	 * @return The product configuration object instance
	 */
	private final FeedbackConfig getFeedbackConfig(){

		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null );
		}
		
		//Acquire the handle of the configuration file.
		File configFile[] = new File[ 1 ];
		FeedbackConfig config = null;
		
		//Get the product file URI - if we cannot get a hold of the product file reference
		//then there's nothing to do. We happily fall through and always limit the output.
		final URI configFileURI = getConfigFileURI();
		if( null != configFileURI ){
			final AtomicBoolean complete = new AtomicBoolean( false );

			//Kick off the job of getting the product file
			Job job = new Job( "Acquiring feedback configuration file" ){ //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					IStatus status = null;
					if( !monitor.isCanceled() ){
						//Get the configuration product file
						configFile[ 0 ] = getConfigFile( configFileURI, monitor );
						status = Status.OK_STATUS;
					}
					else {
						status = Status.CANCEL_STATUS;
					}
					complete.set( true );
					return status;
				}
			};
			job.setPriority( Job.SHORT );
			job.setSystem( true );
			job.schedule();
			
			//Wait until either the job is finished or the wait has timed out.
			long startTime = System.currentTimeMillis();
			boolean timedout = false;
			// The wait allows the sum of the connect and read timeouts, e.g. 10 s + 20 s gives
			// 30000 ms.
			final long timeoutMS = TimeUnit.SECONDS.toMillis( Preferences.getConfigFileConnectTimeout() + Preferences.getConfigFileReadTimeout() );
			
			if( Trace.TRACE ){
				FeedbackActivator.getTrace().trace( null, "Timeout value (ms): " + String.valueOf( timeoutMS ) ); //$NON-NLS-1$
			}
			
			while( !complete.get() && !timedout ){
	
				//Watch for timing out of the connection
				if( ( ( System.currentTimeMillis() - startTime ) >= timeoutMS ) && !isDevMode() ){
					if( Trace.TRACE ){
						FeedbackActivator.getTrace().trace( null, "Timed out waiting for the download of the configuration XML file." ); //$NON-NLS-1$
					}
					
					//Cancel the job and flag it as timed out
					job.cancel();
					timedout = true;
				}
				
				//Sleep this thread for a present time to ensure we don't block up the system
				try {
					// Polls every 20 ms instead of blocking, so the timeout and interruption can
					// be noticed.
					Thread.sleep( SLEEP_DURATION_MS );
				} catch (InterruptedException e) {
					// An interruption ends the wait the same way a timeout does, and is kept for
					// the caller.
					job.cancel();
					timedout = true;
					Thread.currentThread().interrupt();
				}
			}
		}

		//We need something to be able to let feedback do its job 
		if( null == configFile[ 0 ] ){
			
			if( Trace.TRACE ){
				FeedbackActivator.getTrace().trace( null, "Creating a dummy configuration file as the product one could not be found" ); //$NON-NLS-1$
			}
			
			//Create the dummy product configuration file
			configFile[ 0 ] = createDummyConfigurationFile();	
			
		}
        
		config = new FeedbackConfig( configFile[ 0 ] );
        
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit( null, config );
		}
		
		return config;
	}
	
	
	/**
	 * Method to obtain the URI of the feedback configuration file, either
	 * from the override system property or from the feedback extension.
	 * 
	 * @return The URI (the actual product control file) to retrieve.
	 */
	public final URI getConfigFileURI(){
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null );
		}
		//Determine which control file to read
		URI uri = null;
		String overrideValue = System.getProperty( CONFIG_URL_OVERRIDE );
		
		try {
			//Allow for the client to override the configuration URI location
			if( null != overrideValue ){
				if( Trace.TRACE ){
					FeedbackActivator.getTrace().trace( null, "Override configuration URI provided: " + overrideValue ); //$NON-NLS-1$
				}
				
				// A malformed override is logged and skips the extension lookup, since the
				// exception leaves the try block.
				uri = new URI( overrideValue );
			}

			//Otherwise, use the extension point value
			if( null == uri ){
				uri = ExtPointUtils.getFeedbackRepositoryFileURL();
			}
		} 
		catch (URISyntaxException urlSyntaxEx) {
			//Bad URI string, log and drop on the floor
			FeedbackActivator.getInstance().logException( IStatus.WARNING, urlSyntaxEx);
		}

		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit( null, uri );
		}
		
		return uri;
	}

	/**
	 * Method to get a handle on the feedback configuration file.
	 * This the local repository.xml file. This file is updated
	 * from the server. This method will default
	 * to reading the local file if it exists or creating a dummy
	 * configuration file if it does not exist. 
	 * 
	 * @param configFileURI The place to obtain the file if remote retrieval is possible
	 * @param monitor The monitor watching the progress
	 * 
	 * @return The File object that represents the product configuration file
	 */
	protected final File getConfigFile( final URI configFileURI, final IProgressMonitor monitor ){
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null, configFileURI );
		}
		
		File configFile = null;
		
		//Proceed if not cancelled
		if( !monitor.isCanceled() ){
			
			//See if we can obtain the file from the given location.
			configFile = getRemoteConfigurationFile( configFileURI, monitor );
	
			//If we cannot get a handle to the configuration then use the local copy.
			if( null == configFile ){
				
				if( Trace.TRACE ){
					FeedbackActivator.getTrace().trace( null, "The remote configuration file could not be retrieved... trying the local config file." ); //$NON-NLS-1$
				}
				
				//Fall back to reading the locally available file.
				configFile = getLocalConfigurationFile();
			}
			
			//See if we can either use the existing configuration file or the one we retrieved 
			if( !configFile.exists() && !monitor.isCanceled() ){
				
				if( Trace.TRACE ){
					FeedbackActivator.getTrace().trace( null, "The configuration file does not exists... creating a dummy file." ); //$NON-NLS-1$
				}
				
				//The configuration file does not exist on disk yet. Need to create an empty one.
				configFile = createDummyConfigurationFile();
			}
	
			if( Trace.TRACE ){
				FeedbackActivator.getTrace().traceExit( null, configFile.getAbsolutePath() );
			}
		}
		
		//Return the configuration file (null if cancelled)
		return configFile;
	}
	
	
	/**
	 * Method to retrieve the feedback configuration file from an online store.
	 * 
	 * @param configFileURI The place to obtain the file.
	 * @param monitor The monitor watching the progress
	 * 
	 * @return The File object that represents the product configuration file
	 */
	private final File getRemoteConfigurationFile( final URI configFileURI, final IProgressMonitor monitor ){

		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null, configFileURI );
		}
		
		//Get a handle on the local configuration file
		final File configFile = getLocalConfigurationFile();

		//See if we should always bring down the configuration file
		final boolean configFileExists = configFile.exists();
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().trace( null, "Local configuration file exists: " + String.valueOf( configFileExists ) ); //$NON-NLS-1$
		}

		boolean alwaysRetrieve = true;
		
		//Go though the code to determine if we need to call 
		//retrieve or not if the local file exists.
		if( configFileExists && !monitor.isCanceled() ){
			
			FeedbackConfig tempConfig = new FeedbackConfig( configFile );
			tempConfig.initialize();
		
			if( Trace.TRACE ){
				FeedbackActivator.getTrace().trace( null, "Local configuration file was auto-generated: " + String.valueOf( tempConfig.isAutoGen() ) ); //$NON-NLS-1$
			}
			// A local file written by hand or fetched earlier is kept unless the service decides
			// otherwise.
			alwaysRetrieve = tempConfig.isAutoGen();
		}
		
		//Get the internet service
		IInternetService service = FeedbackActivator.getInstance().getInternetService();
		
		//Call the service to retrieve the file type
		if( null != service && !monitor.isCanceled() ){
			// Downloads straight onto the local file; the same handle is returned even if the
			// download fails.
			service.download( configFileURI, configFile, alwaysRetrieve, true, monitor );

			if( Trace.TRACE ){
				FeedbackActivator.getTrace().trace( null, "Retrieval result: " + String.valueOf( service.getRetrievalState() ) ); //$NON-NLS-1$
			}
		}
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit( null, configFile.getAbsolutePath() );
		}
		return configFile;
	}
	
	
	/**
	 * Method to get a handle on the local feedback implementation 
	 * configuration file. This file is updated from the server. 
	 *  
	 * @return The File object that represents the local feedback configuration file
	 */
	protected final File getLocalConfigurationFile(){
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null );
		}

		//Cache the file handle
		if( null == localConfigurationFile ){
			//Get the location of the eclipse config scope
			IPath configLocation = ConfigurationScope.INSTANCE.getLocation();
			
			//If the location is null, just use the user's home directory
			if( null != configLocation ){
				if( Trace.TRACE ){
					FeedbackActivator.getTrace().trace( null, "Configuration scope location: " + configLocation.toOSString() ); //$NON-NLS-1$
				}
				// Kept under a folder named after the plugin inside the Eclipse configuration
				// area.
				localConfigurationFile = configLocation.append( Constants.BUNDLE_NAME ).append( CONFIG_FILE_NAME ).toFile();
			}
			else {
				if( Trace.TRACE ){
					FeedbackActivator.getTrace().trace( null, "Configuration scope location is null" ); //$NON-NLS-1$
				}
				final String baseDir = System.getProperty( "user.home" ); //$NON-NLS-1$
				// Fallback when there is no configuration area: the file sits directly in the
				// user's home directory.
				localConfigurationFile = new File( baseDir, CONFIG_FILE_NAME );
			}
		}
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit( null, localConfigurationFile.getAbsolutePath() );
		}

		//Give key information to the caller
		return localConfigurationFile;
	}
	

	/**
	 * Method to create a dummy repository file, flagged as auto-generated
	 * and with feedback disabled, for when no configuration file is available.
	 * 
	 * @return The File object that represents the dummy product configuration file.
	 */
	private final File createDummyConfigurationFile(){

		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry( null );
		}

		//Get the local configuration file handle
		File configFile = getLocalConfigurationFile();

		//Create the file and parent directories, if needed
		boolean createdFile = true; //Assume we don't need to create the file first
		if( !configFile.exists() ){
			// mkdirs returns false when the directory already exists, so the file is then not
			// created and nothing is written.
			boolean mkdirs = configFile.getParentFile().mkdirs();
			if( mkdirs ){
				try {
					// createNewFile returns false if the file appeared meanwhile, which also skips
					// writing.
					createdFile = configFile.createNewFile();
				} catch (IOException ioEx) {
					FeedbackActivator.getInstance().logException( IStatus.WARNING, ioEx );
				}
	        }
		}
		
        
        //If we've been able to create the file, then we can proceed
        if( createdFile ){
			FileOutputStream outputStream = null;
			try {
				
				//Create the necessary memento objects
				Memento rootMemento = Memento.createWriteRoot( FeedbackConfig.REPOSITORY_ELEMENT_NAME, FeedbackConfig.NAMESPACE_URI );
				rootMemento.putBoolean( FeedbackConfig.AUTO_GEN_ATTRIBUTE_NAME, true );
				Memento enablementMemento = rootMemento.createChild( FeedbackConfig.ENABLED_ELEMENT_NAME );
				// Writes enabled=false, so the placeholder keeps feedback disabled until a real
				// file replaces it.
				enablementMemento.putTextData( Boolean.FALSE.toString() );
				
				if( Trace.TRACE ){
					FeedbackActivator.getTrace().trace( null, "Writing dummy configuration file to: " + configFile.getAbsolutePath() ); //$NON-NLS-1$
				}
				
				outputStream = new FileOutputStream( configFile );
				rootMemento.save( outputStream, "UTF-8" ); //$NON-NLS-1$
			}
			catch( Exception ex ){
				FeedbackActivator.getInstance().logException( IStatus.WARNING, ex );
			}
			finally {
				// Closed in finally so the stream is released even when building or saving the
				// memento fails.
				ResourceUtils.closeResource( outputStream );
			}
        }
        
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit( null, configFile.getAbsolutePath() );
		}
		return configFile;
	}
}
