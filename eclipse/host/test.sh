#!/bin/bash
# Runs the platform tests (bundle supportfeedback.tests) in the assembled IDE with a new workspace, with the
# feedback server stand-in running; fails when a test fails, the run takes too long, or an error of ours is
# in the log.
cd "$(dirname "$0")"
WS=target/test-workspace
UPLOADS=$PWD/target/uploads
rm -rf $WS $UPLOADS target/eclipse/configuration/com.ibm.support.feedback.core
SERVER=../../stubs/feedback-server/target
java -cp "$(cat $SERVER/classpath.txt):$SERVER/classes" stubs.feedbackserver.FeedbackServer $UPLOADS > target/feedback-server.log 2>&1 &
SERVER_PID=$!
trap 'kill $SERVER_PID' EXIT
for i in $(seq 50); do grep -q '^uploads:' target/feedback-server.log && break; sleep 0.2; done
grep -q '^uploads:' target/feedback-server.log || { cat target/feedback-server.log; echo "the feedback server stand-in did not start"; exit 1; }
APP=supportfeedback.tests.testapp timeout -k 10 900 bash start.sh $WS -Dsupportfeedback.uploads=$UPLOADS | tee target/test-output.txt
RC=${PIPESTATUS[0]}
[ $RC = 0 ] || { echo "platform tests failed (exit $RC)"; exit 1; }
grep -q '^[0-9]* passed, 0 failed' target/test-output.txt || exit 1
if [ -f $WS/.metadata/.log ] && grep -E '^!ENTRY (com\.ibm|stubs)[^ ]* 4 ' $WS/.metadata/.log; then echo "error entries of ours in the log"; exit 1; fi
