package com.ibm.support.feedback.errorreports.core;

/**
 * Various constants for javacore analysis.
 */
public class JavacoreConstants {
	
	/**
	 * The TITLE section identifier.
	 */
	public static final String TITLE_SECTION_IDENTIFIER = "TITLE"; //$NON-NLS-1$
	
	/**
	 * The GPINFO section identifier.
	 */
	public static final String GPINFO_SECTION_IDENTIFIER = "GPINFO"; //$NON-NLS-1$
	
	/**
	 * The ENVINFO section identifier.
	 */
	public static final String ENVINFO_SECTION_IDENTIFIER = "ENVINFO"; //$NON-NLS-1$
	
	/**
	 * The MEMINFO section identifier.
	 */
	public static final String MEMINFO_SECTION_IDENTIFIER = "MEMINFO"; //$NON-NLS-1$

	/**
	 * The LOCKS section identifier.
	 */
	public static final String LOCKS_SECTION_IDENTIFIER = "LOCKS"; //$NON-NLS-1$
	
	/**
	 * The THREADS section identifier.
	 */
	public static final String THREADS_SECTION_IDENTIFIER = "THREADS"; //$NON-NLS-1$
	
	/**
	 * The SHARED CLASSES section identifier.
	 */
	public static final String SHARED_CLASSES_SECTION_IDENTIFIER = "SHARED CLASSES"; //$NON-NLS-1$

	/**
	 * The CLASSES section identifier.
	 */
	public static final String CLASSES_SECTION_IDENTIFIER = "CLASSES"; //$NON-NLS-1$
	
	/**
	 * The SIGINFO property identifier.
	 */
	public static final String SIGINFO_PROPERTY_IDENTIFIER = "1TISIGINFO"; //$NON-NLS-1$
	
	/**
	 * The DATETIME property identifier.
	 */
	public static final String DATETIME_PROPERTY_IDENTIFIER = "1TIDATETIME"; //$NON-NLS-1$

	/**
	 * The REQFLAGS property identifier.
	 */
	public static final String REQFLAGS_PROPERTY_IDENTIFIER = "1TIREQFLAGS"; //$NON-NLS-1$

	/**
	 * The PREPSTATE property identifier.
	 */
	public static final String PREPSTATE_PROPERTY_IDENTIFIER = "1TIPREPSTATE"; //$NON-NLS-1$
	
	/**
	* The HOMEDIR property identifier.
	*/
	public static final String HOMEDIR_PROPERTY_IDENTIFIER = "1CIJAVAHOMEDIR"; //$NON-NLS-1$
	
	/**
	 * The JAVAVERSION property identifier.
	 */
	public static final String JAVAVERSION_PROPERTY_IDENTIFIER = "1CIJAVAVERSION"; //$NON-NLS-1$
	
	/**
	* The CIVM property identifier.
	*/
	public static final String VMVERSION_PROPERTY_IDENTIFIER = "1CIVMVERSION"; //$NON-NLS-1$
	
	/**
	* The CIJIT property identifier.
	*/
	public static final String JITVERSION_PROPERTY_IDENTIFIER = "1CIJITVERSION"; //$NON-NLS-1$
	
	/**
	* The SysCP property identifier.
	*/
	public static final String SYSCP_PROPERTY_IDENTIFIER = "1CISYSCP"; //$NON-NLS-1$
	
	/**
	* The CmdLine property identifier.
	*/
	public static final String CMDLINE_PROPERTY_IDENTIFIER = "1CICMDLINE"; //$NON-NLS-1$
	
	/**
	* The DLLDir property identifier.
	*/
	public static final String DLLDIR_PROPERTY_IDENTIFIER = "1CIJAVADLLDIR"; //$NON-NLS-1$
	
	/**
	* The UserArgs property identifier.
	*/
	public static final String USERARGS_PROPERTY_IDENTIFIER = "1CIUSERARGS"; //$NON-NLS-1$
	
	/**
	 * The EnvVars property identifier.
	 */
	public static final String ENVVARS_PROPERTY_IDENTIFIER = "1CIENVVARS"; //$NON-NLS-1$
	
	/**
	 * The OSLEVEL property identifier.
	 */
	public static final String OSLEVEL_PROPERTY_IDENTIFIER = "2XHOSLEVEL"; //$NON-NLS-1$

	/**
	 * The CPUARCH property identifier.
	 */
	public static final String CPUARCH_PROPERTY_IDENTIFIER = "3XHCPUARCH"; //$NON-NLS-1$

	/**
	 * The NUMCPUS property identifier.
	 */
	public static final String NUMCPUS_PROPERTY_IDENTIFIER = "3XHNUMCPUS"; //$NON-NLS-1$
	
	/**
	 * The NUMASUP property identifier.
	 */
	public static final String NUMASUP_PROPERTY_IDENTIFIER = "3XHNUMASUP"; //$NON-NLS-1$
		
	/**
	 * The EXMODULE property identifier.
	 */
	public static final String EXMODULE_PROPERTY_IDENTIFIER = "1XHEXCPMODULE"; //$NON-NLS-1$
	
	/**
	 * The EXCODE property identifier.
	 */
	public static final String EXCODE_PROPERTY_IDENTIFIER = "1XHEXCPCODE"; //$NON-NLS-1$
	
	/**
	 * The REGISTERS property identifier.
	 */
	public static final String REGISTER_PROPERTY_IDENTIFIER = "1XHREGISTERS"; //$NON-NLS-1$

}
