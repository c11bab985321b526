// Offscreen pass (512x512): a pulsing glow intensity, brighter while face buttons are held.
precision mediump float;
uniform float uTime;
uniform vec2 uResolution;
uniform int aGlow;
uniform int bGlow;
uniform int xGlow;
uniform int yGlow;
varying vec2 vUv;

void main() {
    vec2 p = (vUv - 0.5) * vec2(max(uResolution.x, 1.0) / max(uResolution.y, 1.0), 1.0);
    float pressed = float(aGlow + bGlow + xGlow + yGlow);
    float pulse = 0.75 + 0.25 * sin(uTime * 2.0);
    float glow = (0.15 + 0.1 * pressed) * pulse / (length(p) * 4.0 + 0.15);
    gl_FragColor = vec4(vec3(clamp(glow, 0.0, 1.0)), 1.0);
}
