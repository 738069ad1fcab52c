#!/usr/bin/env bash
# Installs the Debian packages that the build and the tests need where they are missing (aapt
# links the resources, ffmpeg does the media work and makes the tests' media), then runs Maven
# with the given arguments: "bash tools/build.sh test" builds the app and runs its tests.
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
for tool in aapt:aapt ffmpeg:ffmpeg ffprobe:ffmpeg zip:zip unzip:unzip; do
    command -v "${tool%%:*}" >/dev/null || missing+=("${tool##*:}")
done
if ((${#missing[@]})); then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
exec mvn -B -ntp "$@"
