// Stand-in for the installer host's (com.ibm.cic) profile type: only what 003 uses.
package com.ibm.cic.agent.core.api;

/**
 * The profile the host is installing into.
 */
public interface IProfile {

    String getArch();
}
