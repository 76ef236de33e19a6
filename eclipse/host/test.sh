#!/bin/bash
# Runs the platform tests (bundle supportfeedback.tests) in the assembled IDE with a new workspace, with the
# feedback server stand-in running and a new working folder (the IDE's user.dir, where crash files are looked
# for); fails when a test fails, the run takes too long, or an error of ours (com.ibm.*) is in the log.
H=$(cd "$(dirname "$0")" && pwd)
T=$H/target
WS=$T/test-workspace
rm -rf $WS $T/uploads $T/cwd $T/eclipse/configuration/com.ibm.support.feedback.core
mkdir -p $T/cwd
SERVER=$H/../../stubs/feedback-server/target
java -cp "$(cat $SERVER/classpath.txt):$SERVER/classes" stubs.feedbackserver.FeedbackServer $T/uploads > $T/feedback-server.log 2>&1 &
SERVER_PID=$!
trap 'kill $SERVER_PID' EXIT
for i in $(seq 50); do grep -q '^uploads:' $T/feedback-server.log && break; sleep 0.2; done
grep -q '^uploads:' $T/feedback-server.log || { cat $T/feedback-server.log; echo "the feedback server stand-in did not start"; exit 1; }
cd $T/cwd
APP=supportfeedback.tests.testapp timeout -k 10 900 bash $H/start.sh $WS -Dsupportfeedback.uploads=$T/uploads | tee $T/test-output.txt
RC=${PIPESTATUS[0]}
[ $RC = 0 ] || { echo "platform tests failed (exit $RC)"; exit 1; }
grep -q '^[0-9]* passed, 0 failed' $T/test-output.txt || exit 1
if [ -f $WS/.metadata/.log ] && grep -E '^!ENTRY com\.ibm[^ ]* 4 ' $WS/.metadata/.log; then echo "error entries of ours in the log"; exit 1; fi
