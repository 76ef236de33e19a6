#!/bin/bash
# Runs the platform tests (bundle supportfeedback.tests) in the assembled IDE with a new workspace;
# fails when a test fails, the run takes too long, or an error of ours is in the log.
cd "$(dirname "$0")"
WS=target/test-workspace
rm -rf $WS
APP=supportfeedback.tests.testapp timeout -k 10 900 bash start.sh $WS | tee target/test-output.txt
RC=${PIPESTATUS[0]}
[ $RC = 0 ] || { echo "platform tests failed (exit $RC)"; exit 1; }
grep -q '^[0-9]* passed, 0 failed' target/test-output.txt || exit 1
if [ -f $WS/.metadata/.log ] && grep -E '^!ENTRY (com\.ibm|stubs)[^ ]* 4 ' $WS/.metadata/.log; then echo "error entries of ours in the log"; exit 1; fi
